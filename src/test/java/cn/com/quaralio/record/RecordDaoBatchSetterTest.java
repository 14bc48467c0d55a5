/*
 * Batch-inserts three list field names through RecordDaoBatchSetter into an in-memory H2 table and
 * checks that each gets its own row with the given ids and a display order numbered from 1.
 */
package cn.com.quaralio.record;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * 保存用户列表字段：每个字段一行，按给出的顺序编号（RecordDaoBatchSetter）
 */
public class RecordDaoBatchSetterTest {

	@Test
	public void savesOneRowPerFieldInGivenOrder() {
		SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:recfields", true);
		JdbcTemplate jt = new JdbcTemplate(ds);
		// In this table the columns are ordered humanID, listID; the INSERT below lists them the
		// other way round.
		jt.execute("CREATE TABLE tbHumanListField (humanID INT, listID INT, viewID INT, fieldName VARCHAR(100), dispOrder INT)");
		String[] fields = { "TITLE", "AUTHOR", "CREATED" };
		// The column order here decides which placeholder each setter value lands in; the
		// assertions expect 11, 22, 33 as list, human and view ids.
		jt.batchUpdate("INSERT INTO tbHumanListField (listID, humanID, viewID, fieldName, dispOrder) VALUES (?, ?, ?, ?, ?)",
				new RecordDaoBatchSetter(null, 11, 22, 33, fields));
		List<Map<String, Object>> rows = jt.queryForList("SELECT * FROM tbHumanListField ORDER BY dispOrder");
		assertEquals(3, rows.size());
		for (int i = 0; i < fields.length; i++) {
			Map<String, Object> row = rows.get(i);
			// H2 upper-cases unquoted column names, hence keys such as FIELDNAME.
			assertEquals(fields[i], row.get("FIELDNAME"));
			// Display order is 1-based: TITLE 1, AUTHOR 2, CREATED 3.
			assertEquals(i + 1, row.get("DISPORDER"));
			assertEquals(11, row.get("LISTID"));
			assertEquals(22, row.get("HUMANID"));
			assertEquals(33, row.get("VIEWID"));
		}
		ds.destroy();
	}
}
