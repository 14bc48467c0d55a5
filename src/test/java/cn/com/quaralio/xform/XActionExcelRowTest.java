/*
 * Inserts one row into an in-memory H2 table through ExcelRowSetter using the JDBC type listed for
 * each field. It then reads the row back to check the converted values and nulls.
 */
package cn.com.quaralio.xform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Excel导入时按字段类型设置一行数据的插入参数（ExcelRowSetter）
 */
public class XActionExcelRowTest {

	@Test
	public void insertsExcelRowByColumnTypes() {
		SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:xaction2", true);
		JdbcTemplate jt = new JdbcTemplate(ds);
		jt.execute("CREATE TABLE T (ID INT, NAME VARCHAR(50), AMOUNT DOUBLE, NOTE VARCHAR(50), EXTRA VARCHAR(50))");
		List<String> fields = Arrays.asList("ID", "NAME", "AMOUNT", "NOTE", "EXTRA");
		// Only four types and four values are given for five fields and placeholders; EXTRA has
		// neither.
		List<Integer> types = Arrays.asList(Types.INTEGER, Types.VARCHAR, Types.DOUBLE, Types.VARCHAR);
		// Values come in as text as from a spreadsheet; " " is a cell holding only a blank.
		List<Object> row = Arrays.asList("7", "abc", "1.5", " ");
		// The two-argument update with a setter object takes a PreparedStatementSetter; 4 is
		// passed alongside the five field names.
		jt.update("INSERT INTO T (ID, NAME, AMOUNT, NOTE, EXTRA) VALUES (?, ?, ?, ?, ?)", new ExcelRowSetter(fields, 4, types, row));
		Map<String, Object> saved = jt.queryForMap("SELECT * FROM T");
		// "7" under INTEGER is stored as the number 7.
		assertEquals(7, saved.get("ID"));
		assertEquals("abc", saved.get("NAME"));
		assertEquals(1.5, (Double) saved.get("AMOUNT"), 0.0);
		// The blank-only text under VARCHAR ends up as SQL null, not as " ".
		assertNull(saved.get("NOTE"));
		// The fifth column, beyond the four values given, is expected to be null too.
		assertNull(saved.get("EXTRA"));
		ds.destroy();
	}

	@Test
	public void passesOtherColumnTypesAsTheyAre() {
		SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:xaction2other", true);
		JdbcTemplate jt = new JdbcTemplate(ds);
		jt.execute("CREATE TABLE T (BIG BIGINT)");
		jt.update("INSERT INTO T (BIG) VALUES (?)", new ExcelRowSetter(Arrays.asList("BIG"), 1,
				Arrays.asList(Types.BIGINT), Arrays.asList((Object) "9000000000")));
		assertEquals(9000000000L, jt.queryForObject("SELECT BIG FROM T", Long.class).longValue());
		ds.destroy();
	}
}
