/*
 * Spring component and static helpers that read table structure through JDBC metadata, generate
 * CREATE TABLE text, copy rows between data sources and run semicolon-separated scripts. The
 * instance methods depend on setter injection of the default DataSource followed by init(), which
 * builds the shared JdbcTemplate and NamedParameterJdbcTemplate, while the optional Config
 * supplies other data sources by name. The metadata helpers borrow a connection through
 * DataSourceUtils, release it in finally and wrap SQLException in IllegalStateException. The copy
 * paths gather column names and JDBC types into parallel lists and build one positional INSERT
 * from them. They then hand rows to the nested setter classes, which bind values in that same
 * column order.
 */
package cn.com.quaralio.util;

import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.DatabaseType;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Component;

/**
 * 数据库工具：表结构、数据复制、ETL脚本执行
 */
@Component
public class SqlUtils {

	/**
	 * Matches a leading procedure call, with or without the opening JDBC escape brace, and
	 * captures the procedure name including dots, $ and #; for "{call pkg.load_day(?)}" group 1 is
	 * "pkg.load_day".
	 */
	private static final Pattern CALL_PATTERN = Pattern.compile("^\\{?\\s*(?:call|exec|execute)\\s+([\\w.$#]+)",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Treats a statement as a query when it starts with SELECT or WITH, optionally after an
	 * opening parenthesis; the word boundary keeps an identifier such as SELECTED from matching.
	 */
	private static final Pattern QUERY_PATTERN = Pattern.compile("^\\(?\\s*(?:select|with)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * Default data source, set by injection before init() runs; the two templates below wrap it
	 * and stay null until then.
	 */
	private DataSource dataSource;
	private JdbcTemplate jdbcTemplate;
	private NamedParameterJdbcTemplate namedJdbcTemplate;

	/**
	 * Optional; when absent, every named data source lookup falls back to the default template.
	 */
	@Autowired(required = false)
	private Config config;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Runs after injection, so dataSource is already set; every instance method that uses
	 * jdbcTemplate or namedJdbcTemplate needs this to have run first.
	 */
	@PostConstruct
	public void init() {
		jdbcTemplate = new JdbcTemplate(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
	}

	/**
	 * Package-level access to the default template for ProcedureOutputCallback, which runs its
	 * parameter lookup query through it.
	 */
	static JdbcTemplate jdbcTemplateOf(SqlUtils sqlUtils) {
		return sqlUtils.jdbcTemplate;
	}

	/**
	 * 按名称取得数据源的JDBC模板，名称为空时为缺省数据源
	 */
	private JdbcTemplate getJdbcTemplate(String dataSourceName) {
		// An empty name, or no Config bean, selects the shared default template; any other name
		// builds a new, unshared JdbcTemplate on each call.
		if (StringUtils.isEmpty(dataSourceName) || config == null) {
			return jdbcTemplate;
		}
		return new JdbcTemplate(config.getDataSource(dataSourceName));
	}

	/**
	 * 在指定数据源上执行SQL语句
	 */
	public void execute(String sql, String dataSourceName) {
		getJdbcTemplate(dataSourceName).execute(sql);
	}

	/**
	 * 在指定数据源上查询
	 */
	public SqlRowSet queryForRowset(String sql, String dataSourceName) {
		return getJdbcTemplate(dataSourceName).queryForRowSet(sql);
	}

	/**
	 * 执行ETL脚本：各语句以分号结尾；查询语句的结果（List）、存储过程的输出参数（Map）依次加入返回列表。
	 * 语句中可用:name形式的命名参数
	 *
	 * @param script 脚本
	 * @param params 参数
	 * @return 各语句的结果
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> runEtlScript(String script, Map params) {
		// Left untyped so it can hold both query row lists and procedure output maps; the caller's
		// T decides how the elements are read.
		List result = new ArrayList();
		MapSqlParameterSource source = new MapSqlParameterSource();
		if (params != null) {
			source.addValues(params);
		}
		// Splits only at a semicolon that ends a line or the whole script, allowing trailing
		// whitespace; "a; b" on one line stays a single statement, while "a;\nb" gives "a" and
		// "b".
		for (String sentence : script.split(";\\s*(\\r?\\n|$)")) {
			sentence = sentence.trim();
			// Blank pieces, such as text after the final semicolon, are skipped.
			if (sentence.isEmpty()) {
				continue;
			}
			Matcher m = CALL_PATTERN.matcher(sentence);
			if (m.find()) {
				// Calls run on the default template without named parameter substitution; the
				// callback appends one Map of output values to result.
				jdbcTemplate.execute(sentence, new ProcedureOutputCallback(this, m.group(1).toUpperCase(), result));
			} else if (QUERY_PATTERN.matcher(sentence).find()) {
				// Each query appends its whole row list, so result positions follow the order of
				// queries and calls in the script; updates add nothing.
				result.add(namedJdbcTemplate.queryForList(sentence, source));
			} else {
				namedJdbcTemplate.update(sentence, source);
			}
		}
		return result;
	}

	/**
	 * 按Oracle的数据类型名取得JDBC类型
	 */
	public int getDataTypeByName(String typeName) {
		// CURSOR and CHAR match by substring, the rest by exact name: "SYS_REFCURSOR" gives
		// CURSOR, "NVARCHAR2" gives VARCHAR, "TIMESTAMP(6)" gives TIMESTAMP, while "NUMBER(10)" is
		// not an exact match and falls through to OTHER.
		String name = typeName.toUpperCase();
		if (name.contains("CURSOR")) {
			return OracleTypes.CURSOR;
		}
		if (name.contains("CHAR")) {
			return Types.VARCHAR;
		}
		if (name.equals("NUMBER") || name.equals("INTEGER") || name.equals("FLOAT") || name.equals("BINARY_INTEGER")) {
			return Types.NUMERIC;
		}
		if (name.equals("DATE") || name.startsWith("TIMESTAMP")) {
			return Types.TIMESTAMP;
		}
		if (name.equals("CLOB") || name.equals("NCLOB")) {
			return Types.CLOB;
		}
		if (name.equals("BLOB")) {
			return Types.BLOB;
		}
		return Types.OTHER;
	}

	/**
	 * JDBC类型转换为Oracle类型
	 */
	public static int SQLTypesToOracleType(int sqlType) {
		// Collapses JDBC types into the five Oracle families that getCreateSql switches on; any
		// code not listed, such as Types.ARRAY, is returned unchanged.
		switch (sqlType) {
		case Types.CHAR:
		case Types.NCHAR:
			return OracleTypes.CHAR;
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
			return OracleTypes.VARCHAR;
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return OracleTypes.NUMBER;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return OracleTypes.DATE;
		case Types.CLOB:
		case Types.NCLOB:
			return OracleTypes.CLOB;
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return OracleTypes.BLOB;
		default:
			return sqlType;
		}
	}

	/**
	 * 取得数据源的数据库类型（H2按其兼容模式归类）
	 */
	public static DatabaseType getDatabaseType(DataSource ds) {
		// DataSourceUtils hands back the transaction-bound connection if one exists, so releasing
		// it in finally leaves a connection that the caller's transaction still uses open.
		Connection conn = DataSourceUtils.getConnection(ds);
		try {
			DatabaseMetaData md = conn.getMetaData();
			String product = md.getDatabaseProductName().toLowerCase();
			// String.valueOf turns a null URL into "null", so the prefix test below cannot throw.
			String url = String.valueOf(md.getURL()).toLowerCase();
			// The H2 settings table is queried only when the product is H2; an H2 database in
			// Oracle mode reports product "h2" and mode "oracle" and is classed as ORACLE.
			String mode = product.contains("h2") ? h2Mode(conn) : "";
			if (product.contains("oracle") || mode.equals("oracle")) {
				return DatabaseType.ORACLE;
			}
			if (product.contains("sql server") || mode.equals("mssqlserver")) {
				return DatabaseType.SQLSERVER;
			}
			// Access is also recognised by the UCanAccess URL prefix, which is the form
			// createMdbDataSource builds.
			if (product.contains("access") || url.startsWith("jdbc:ucanaccess")) {
				return DatabaseType.ACCESS;
			}
			return DatabaseType.OTHER;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	/**
	 * H2的兼容模式（H2作为Oracle、SQL Server的替身时为ORACLE、MSSQLSERVER），小写
	 */
	private static String h2Mode(Connection conn) throws SQLException {
		// Returns "" when there is no MODE row and "null" when its value is null; neither matches
		// a mode that getDatabaseType checks.
		try (java.sql.Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = 'MODE'")) {
			return rs.next() ? String.valueOf(rs.getString(1)).toLowerCase() : "";
		}
	}

	/**
	 * 取得数据库元数据（连接由调用者用完后随数据源释放）
	 */
	public static DatabaseMetaData getDatabaseMetaData(DataSource ds) throws SQLException {
		// The metadata is tied to this connection and is usable only while the connection stays
		// open.
		return DataSourceUtils.getConnection(ds).getMetaData();
	}

	/**
	 * 取得连接的当前模式
	 */
	public static String getSchema(Connection conn) throws SQLException {
		String schema = conn.getSchema();
		// Falls back to the user name when the driver reports no current schema.
		return schema != null ? schema : conn.getMetaData().getUserName();
	}

	/**
	 * 取得数据源中的全部表
	 */
	public static List<Map<String, Object>> getTables(DataSource ds) {
		Connection conn = DataSourceUtils.getConnection(ds);
		// Null catalog and schema with "%" list every visible table across all schemas, views
		// excluded; rows are copied into maps before the connection is released.
		try (ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
			return resultSetToList(rs);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	/**
	 * 表是否存在
	 */
	public static boolean isTableExist(String tableName, DataSource ds) {
		Connection conn = DataSourceUtils.getConnection(ds);
		try {
			DatabaseMetaData md = conn.getMetaData();
			// Metadata lookups compare names as stored, so the name is tried as given, then
			// upper-case, then lower-case, and the first hit wins; the name is a JDBC pattern, so
			// "_" and "%" in it act as wildcards.
			for (String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
				try (ResultSet rs = md.getTables(null, null, name, new String[] { "TABLE" })) {
					if (rs.next()) {
						return true;
					}
				}
			}
			return false;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	/**
	 * 字段是否存在
	 */
	public static boolean isColumnExist(String tableName, String columnName, DataSource ds) {
		// Compares against metadata column names ignoring case; an unknown table yields no columns
		// and therefore false.
		for (Map<String, Object> column : getColumnInfo(ds, tableName)) {
			if (columnName.equalsIgnoreCase((String) column.get("COLUMN_NAME"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 由数据库元数据取得表的字段信息（COLUMN_NAME、DATA_TYPE、TYPE_NAME、COLUMN_SIZE、DECIMAL_DIGITS等）
	 */
	private static List<Map<String, Object>> getColumnInfo(DataSource ds, String tableName) {
		Connection conn = DataSourceUtils.getConnection(ds);
		try {
			DatabaseMetaData md = conn.getMetaData();
			// Same three casings as isTableExist; the first casing that returns any columns is
			// used, and if none does the result is an empty list.
			for (String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
				try (ResultSet rs = md.getColumns(null, null, name, "%")) {
					List<Map<String, Object>> columns = resultSetToList(rs);
					if (!columns.isEmpty()) {
						return columns;
					}
				}
			}
			return Collections.emptyList();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	/**
	 * 取得查询语句结果的字段信息
	 */
	public static List<Map<String, Object>> getColumns(String sql, DataSource ds) {
		List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		// The query is executed but only its metadata is read; the extractor fills columns, which
		// is returned once the query completes.
		new JdbcTemplate(ds).query(sql, new ColumnInfoExtractor(columns));
		return columns;
	}

	/**
	 * 取得表的字段信息
	 */
	public static List<Map<String, Object>> getColumns(DataSource ds, String tableName) {
		// WHERE 1 = 0 returns no rows but still carries the column metadata; the table name is
		// placed into the SQL text exactly as given.
		return getColumns("SELECT * FROM " + tableName + " WHERE 1 = 0", ds);
	}

	/**
	 * 按数据源中表的结构生成建表语句
	 *
	 * @param ds           表所在的数据源
	 * @param tableName    表名
	 * @param newTableName 新表名，为空时同原表名
	 * @param dbType       目标数据库类型（如access）
	 * @return 建表语句
	 */
	public static String getCreateSql(DataSource ds, String tableName, String newTableName, String dbType) {
		// Only the word "access", in any case, selects Access types; any other value, including
		// null, selects generic types.
		boolean access = "access".equalsIgnoreCase(dbType);
		List<String> defs = new ArrayList<String>();
		for (Map<String, Object> column : getColumnInfo(ds, tableName)) {
			int type = ((Number) column.get("DATA_TYPE")).intValue();
			// A missing size or scale counts as 0.
			int size = column.get("COLUMN_SIZE") == null ? 0 : ((Number) column.get("COLUMN_SIZE")).intValue();
			int digits = column.get("DECIMAL_DIGITS") == null ? 0 : ((Number) column.get("DECIMAL_DIGITS")).intValue();
			String typeName;
			// The JDBC type is first collapsed by SQLTypesToOracleType, so each family needs only
			// one case.
			switch (SQLTypesToOracleType(type)) {
			case OracleTypes.CHAR:
			case OracleTypes.VARCHAR:
				// Under Access, more than 255 characters gives MEMO and anything shorter gives
				// TEXT(size); other targets get VARCHAR(size). Size 300 under Access becomes MEMO,
				// and a reported size of 0 becomes VARCHAR(1).
				typeName = size > 255 && access ? "MEMO" : (access ? "TEXT" : "VARCHAR") + "(" + Math.max(size, 1) + ")";
				break;
			case OracleTypes.NUMBER:
				// Access always uses DOUBLE; otherwise size 10 with 2 digits gives NUMERIC(10,2),
				// and an unknown size gives plain NUMERIC.
				typeName = access ? "DOUBLE" : (size > 0 ? "NUMERIC(" + size + "," + digits + ")" : "NUMERIC");
				break;
			case OracleTypes.DATE:
				typeName = access ? "DATETIME" : "TIMESTAMP";
				break;
			case OracleTypes.CLOB:
				typeName = access ? "MEMO" : "CLOB";
				break;
			case OracleTypes.BLOB:
				typeName = access ? "LONGBINARY" : "BLOB";
				break;
			default:
				// Unmapped types keep the source database's own type name.
				typeName = (String) column.get("TYPE_NAME");
			}
			defs.add(column.get("COLUMN_NAME") + " " + typeName);
		}
		// Only null selects the source table name; an empty newTableName is used as it is.
		return "CREATE TABLE " + (newTableName == null ? tableName : newTableName) + " (" + StringUtils.join(defs, ", ") + ")";
	}

	/**
	 * 将记录集转换为列表，每行为一个Map
	 */
	public static List<Map<String, Object>> resultSetToList(ResultSet rs) throws SQLException {
		// Reads from the current cursor position to the end, one map per row keyed by column
		// label; the ResultSet is not closed here.
		return new RowMapperResultSetExtractor<Map<String, Object>>(new ColumnMapRowMapper()).extractData(rs);
	}

	/**
	 * 创建访问MS Access文件（mdb）的数据源，经UCanAccess的JDBC驱动连接
	 */
	public static DataSource createMdbDataSource(String filePath) {
		// DriverManagerDataSource opens a new physical connection on each getConnection call and
		// does not pool them.
		return new DriverManagerDataSource("jdbc:ucanaccess://" + filePath);
	}

	/**
	 * 关闭数据源
	 */
	public static void closeDataSource(DataSource ds) {
		try {
			// SingleConnectionDataSource keeps one shared connection that destroy() closes; other
			// sources are closed only if they implement AutoCloseable, and failures are logged,
			// not rethrown.
			if (ds instanceof SingleConnectionDataSource) {
				((SingleConnectionDataSource) ds).destroy();
			} else if (ds instanceof AutoCloseable) {
				((AutoCloseable) ds).close();
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * 取得目标表的字段名和类型
	 */
	private static void readFields(DataSource ds, String tableName, List<String> fieldNames, List<Integer> fieldTypes) {
		// Fills both caller lists in parallel, in metadata column order, so index k in fieldNames
		// matches index k in fieldTypes.
		for (Map<String, Object> column : getColumnInfo(ds, tableName)) {
			fieldNames.add((String) column.get("COLUMN_NAME"));
			fieldTypes.add(((Number) column.get("DATA_TYPE")).intValue());
		}
	}

	private static String insertSql(String tableName, List<String> fieldNames) {
		// Names ["A", "B", "C"] give "INSERT INTO T (A, B, C) VALUES (?, ?, ?)"; the placeholders
		// are positional and must be bound in fieldNames order.
		return "INSERT INTO " + tableName + " (" + StringUtils.join(fieldNames, ", ") + ") VALUES ("
				+ StringUtils.repeat("?", ", ", fieldNames.size()) + ")";
	}

	/**
	 * 将数据（每行为Map）保存到目标数据源的表中
	 *
	 * @param list         数据
	 * @param tableName    表名
	 * @param primaryKey   主键字段（可为空）
	 * @param srcDS        数据来源的数据源（按其表结构建表）
	 * @param dstDS        目标数据源
	 * @param createTable  目标表不存在时是否建表
	 * @param dstTableName 目标表名，为空时同表名
	 * @return 是否成功
	 */
	public static boolean saveList(List<Map<String, Object>> list, String tableName, String primaryKey, DataSource srcDS,
			DataSource dstDS, boolean createTable, String dstTableName) {
		// A null dstTableName writes into the table of the same name.
		String table = dstTableName == null ? tableName : dstTableName;
		try {
			JdbcTemplate jt = new JdbcTemplate(dstDS);
			if (createTable && !isTableExist(table, dstDS)) {
				// The CREATE statement takes its columns from the source table but its Access
				// dialect from the destination.
				jt.execute(getCreateSql(srcDS, tableName, table, getDatabaseType(dstDS) == DatabaseType.ACCESS ? "access" : null));
			}
			// An empty list still creates the table when asked, then returns before any columns
			// are read.
			if (list.isEmpty()) {
				return true;
			}
			List<String> fieldNames = new ArrayList<String>();
			List<Integer> fieldTypes = new ArrayList<Integer>();
			// Columns come from the destination table, so only its columns are inserted, and map
			// keys with no matching column are ignored.
			readFields(dstDS, table, fieldNames, fieldTypes);
			if (primaryKey != null) {
				// With a key column, each row first deletes its existing record, so the insert
				// that follows replaces it instead of duplicating it.
				for (Map<String, Object> row : list) {
					jt.update("DELETE FROM " + table + " WHERE " + primaryKey + " = ?", row.get(primaryKey));
				}
			}
			jt.batchUpdate(insertSql(table, fieldNames), new RowListBatchSetter(list, fieldNames, fieldTypes));
			return true;
		} catch (Exception e) {
			Log.error(table, e);
			return false;
		}
	}

	/**
	 * 将二维数据（如Excel各行）按字段顺序保存到表中
	 *
	 * @param list      数据
	 * @param tableName 表名
	 * @param ds        数据源
	 * @param skipRows  跳过的前几行（如标题行）
	 * @param addRowNum 第一个字段是否写入行号
	 */
	public static void saveList(List<List<Object>> list, String tableName, DataSource ds, int skipRows, boolean addRowNum) {
		List<String> fieldNames = new ArrayList<String>();
		List<Integer> fieldTypes = new ArrayList<Integer>();
		readFields(ds, tableName, fieldNames, fieldTypes);
		int count = fieldNames.size();
		List<Object[]> batch = new ArrayList<Object[]>();
		// Rows before skipRows are left out; with skipRows 1, the row at index 1 is the first one
		// written.
		for (int i = skipRows; i < list.size(); i++) {
			List<Object> row = list.get(i);
			Object[] values = new Object[count];
			int k = 0;
			if (addRowNum && count > 0) {
				// Row numbers start at 1 for the first written row: i = skipRows gives 1, and i =
				// skipRows + 1 gives 2.
				values[k++] = i - skipRows + 1;
			}
			// Cells beyond the table's column count are dropped and missing cells stay null; with
			// addRowNum, cell 0 goes to the second column.
			for (int j = 0; k < count && j < row.size(); j++) {
				values[k++] = row.get(j);
			}
			batch.add(values);
		}
		// Object[] batches leave the choice of SQL type to the driver; when every row was skipped
		// the batch is empty.
		new JdbcTemplate(ds).batchUpdate(insertSql(tableName, fieldNames), batch);
	}

	/**
	 * 将记录集保存到目标数据源的表中
	 *
	 * @param rs           记录集
	 * @param tableName    表名
	 * @param dstTableName 目标表名，为空时同表名
	 * @param dstDS        目标数据源
	 * @param createTable  目标表不存在时是否按记录集的结构建表
	 * @param schema       目标表的模式，为空时为缺省模式
	 * @param error        错误信息
	 * @param batchSize    大于0时按批提交，否则逐行保存
	 * @return 保存的行数
	 */
	public static int saveResultSet(ResultSet rs, String tableName, String dstTableName, DataSource dstDS,
			boolean createTable, String schema, StringBuffer error, int batchSize) throws SQLException {
		// The schema prefix is used for CREATE and INSERT, while the existence check below uses
		// the bare name.
		String table = (StringUtils.isEmpty(schema) ? "" : schema + ".") + (dstTableName == null ? tableName : dstTableName);
		JdbcTemplate jt = new JdbcTemplate(dstDS);
		ResultSetMetaData md = rs.getMetaData();
		List<String> fieldNames = new ArrayList<String>();
		List<Integer> fieldTypes = new ArrayList<Integer>();
		// Names and types come from the source result set, not from the destination table, so the
		// destination needs columns with the same names.
		for (int i = 1; i <= md.getColumnCount(); i++) {
			fieldNames.add(JdbcUtils.lookupColumnName(md, i));
			fieldTypes.add(md.getColumnType(i));
		}
		if (createTable && !isTableExist(dstTableName == null ? tableName : dstTableName, dstDS)) {
			List<String> defs = new ArrayList<String>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				int precision = md.getPrecision(i);
				String typeName = md.getColumnTypeName(i);
				// Precision is appended only to types whose name contains CHAR: VARCHAR2 with
				// precision 20 gives "NAME VARCHAR2(20)", while NUMBER stays unsized.
				defs.add(fieldNames.get(i - 1) + " " + typeName
						+ (precision > 0 && typeName.toUpperCase().contains("CHAR") ? "(" + precision + ")" : ""));
			}
			jt.execute("CREATE TABLE " + table + " (" + StringUtils.join(defs, ", ") + ")");
		}
		String sql = insertSql(table, fieldNames);
		int count = 0;
		if (batchSize > 0) {
			// The cached row set holds at most batchSize rows at a time: populate loads the first
			// page, and each nextPage replaces it with the following one.
			OracleCachedRowSet rowSet = new OracleCachedRowSet();
			rowSet.setPageSize(batchSize);
			rowSet.populate(rs);
			do {
				try {
					// rowSet.size() is the row count of the current page, which bounds the
					// setter's batch index.
					int[] counts = jt.batchUpdate(sql, new RowSetBatchSetter(rowSet, fieldNames, fieldTypes, rowSet.size()));
					// Adds the number of statements in the batch, not the number of rows each one
					// changed.
					count += counts.length;
				} catch (Exception e) {
					// A failed page is recorded in error, one message per line, and copying
					// continues with the next page; that page's rows are not counted.
					error.append(e.getMessage()).append('\n');
				}
			} while (rowSet.nextPage());
			return count;
		}
		// Row mode binds the current row of rs directly; each failed row is recorded and skipped.
		while (rs.next()) {
			try {
				// update returns the affected row count, which is added per row.
				count += jt.update(sql, new ResultSetRowSetter(rs, fieldNames, fieldTypes));
			} catch (Exception e) {
				error.append(e.getMessage()).append('\n');
			}
		}
		return count;
	}

	/**
	 * 将记录集当前行的各字段写入语句参数
	 */
	static void setRowParameters(ResultSet rs, PreparedStatement ps, List fieldNames, List fieldTypes) throws SQLException {
		// Parameter j is bound from the column named fieldNames[j-1] with type fieldTypes[j-1];
		// because lookup is by name, with duplicate labels the first matching column is read.
		for (int j = 1; j <= fieldNames.size(); j++) {
			Object value = rs.getObject((String) fieldNames.get(j - 1));
			int type = (Integer) fieldTypes.get(j - 1);
			if (value == null) {
				// Nulls are bound with the column's own JDBC type.
				ps.setNull(j, type);
			} else {
				ps.setObject(j, value, type);
			}
		}
	}

	/**
	 * 保存一行数据：按关键字段更新，无此行时插入
	 *
	 * @param row       数据（字段名/值）
	 * @param tableName 表名
	 * @param keyColumn 关键字段
	 * @param ds        数据源
	 */
	public static void saveRow(Map<String, Object> row, String tableName, String keyColumn, DataSource ds) {
		JdbcTemplate jt = new JdbcTemplate(ds);
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			// Every column except the key goes into the SET list; names and values are added in
			// the same loop, so their positions line up.
			if (!e.getKey().equals(keyColumn)) {
				names.add(e.getKey());
				values.add(e.getValue());
			}
		}
		int updated = 0;
		if (!names.isEmpty()) {
			List<Object> args = new ArrayList<Object>(values);
			args.add(row.get(keyColumn));
			// For names [NAME, AGE] and key ID this builds "UPDATE T SET NAME = ?, AGE = ? WHERE
			// ID = ?", with the key value bound last.
			updated = jt.update("UPDATE " + tableName + " SET " + StringUtils.join(names, " = ?, ") + " = ? WHERE "
					+ keyColumn + " = ?", args.toArray());
		}
		// When no row was updated, or the map held only the key, the row is inserted with the key
		// appended as the last column; a key missing from the map binds null.
		if (updated == 0) {
			names.add(keyColumn);
			values.add(row.get(keyColumn));
			jt.update(insertSql(tableName, names), values.toArray());
		}
	}

	/**
	 * Binds one Map row per batch index to the INSERT built from the destination columns,
	 * converting each value according to the column's JDBC type.
	 */
	static final class RowListBatchSetter implements BatchPreparedStatementSetter {
		private static final String PATTERN = decode("", 18);
		final List list;
		final List fieldNames;
		final List fieldTypes;

		RowListBatchSetter(final List list, final List fieldNames, final List fieldTypes) {
			this.list = list;
			this.fieldNames = fieldNames;
			this.fieldTypes = fieldTypes;
		}

		@Override
		public void setValues(final PreparedStatement ps, final int i) throws SQLException {
			// i runs from 0 to getBatchSize() - 1, that is, over the whole list.
			final Map<String, Object> row = (Map<String, Object>) this.list.get(i);
			for (int size = this.fieldNames.size(), j = 1; j <= size; ++j) {
				final int type = (Integer) this.fieldTypes.get(j - 1);
				// The map key is the column name with every PATTERN match removed.
				final Object value = row.get(((String) this.fieldNames.get(j - 1)).replaceAll(RowListBatchSetter.PATTERN, ""));
				if (value == null) {
					// A null value is always bound as a VARCHAR null, whatever the column type.
					ps.setNull(j, Types.VARCHAR);
				}
				else {
					switch (type) {
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.CLOB: {
							// Blank or whitespace-only text is stored as null.
							if (StringUtils.isBlank(value.toString())) {
								ps.setNull(j, type);
								break;
							}
							ps.setString(j, value.toString());
							break;
						}
						case Types.NUMERIC:
						case Types.INTEGER:
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
						case Types.BOOLEAN: {
							// Known numeric boxes are bound directly, and a Boolean becomes 1 or
							// 0.
							if (value instanceof BigDecimal) {
								ps.setBigDecimal(j, (BigDecimal)value);
								break;
							}
							if (value instanceof Integer) {
								ps.setInt(j, (int)value);
								break;
							}
							if (value instanceof Boolean) {
								ps.setInt(j, (boolean)value ? 1 : 0);
								break;
							}
							if (value instanceof Short) {
								ps.setShort(j, (short)value);
								break;
							}
							// Any other value, such as a Long or a numeric String, goes through
							// Double.parseDouble; text that is not a number throws
							// NumberFormatException, which aborts the batch.
							final double d = Double.parseDouble(value.toString());
							// Positive values no larger than Float.MIN_VALUE, about 1.4e-45, are
							// stored as null: 1e-50 becomes null, while 0 and negative values are
							// written.
							if (d > 0.0 && d <= Float.MIN_VALUE) {
								ps.setNull(j, type);
								break;
							}
							ps.setDouble(j, d);
							break;
						}
						case Types.DATE:
						case Types.TIMESTAMP: {
							// A value that is not a Timestamp must be a java.util.Date, including
							// java.sql.Date, and is converted with the same milliseconds.
							ps.setTimestamp(j, value instanceof Timestamp ? (Timestamp)value : new Timestamp(((java.util.Date)value).getTime()));
							break;
						}
						case Types.BLOB: {
							ps.setObject(j, value);
							break;
						}
						default: {
							ps.setObject(j, value);
							break;
						}
					}
				}
			}
		}
    
		@Override
		public int getBatchSize() {
			return this.list.size();
		}

		// Reverses the XOR masking applied to the string constant.
		private static String decode(final String encoded, final int key) {
			final int[] masks = { 18, 11, 91, 18, 121, 37, 60 };
			final char[] chars = encoded.toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
				i++;
			} while (i < chars.length);
			return new String(chars).intern();
		}
	}

	/**
	 * Binds the rows of the row set page that is loaded when the batch runs, one row per batch
	 * index.
	 */
	static final class RowSetBatchSetter implements BatchPreparedStatementSetter {
		final OracleCachedRowSet rowSet;
		final List fieldNames;
		final List fieldTypes;
		/**
		 * Row count of the page this setter was built for.
		 */
		final Integer resultSetSize;

		RowSetBatchSetter(final OracleCachedRowSet rowSet, final List fieldNames, final List fieldTypes, final Integer resultSetSize) {
			this.rowSet = rowSet;
			this.fieldNames = fieldNames;
			this.fieldTypes = fieldTypes;
			this.resultSetSize = resultSetSize;
		}
    
		@Override
		public void setValues(final PreparedStatement ps, final int i) throws SQLException {
			// Batch indexes are 0-based and row set positions 1-based, so i = 0 reads the first
			// row of the page.
			this.rowSet.absolute(i + 1);
			SqlUtils.setRowParameters(this.rowSet, ps, this.fieldNames, this.fieldTypes);
		}
    
		@Override
		public int getBatchSize() {
			return this.resultSetSize;
		}
	}

	/**
	 * Binds the row that the caller's loop has already moved rs to; it never advances the cursor
	 * itself.
	 */
	static final class ResultSetRowSetter implements PreparedStatementSetter {
		final ResultSet rs;
		final List fieldNames;
		final List fieldTypes;

		ResultSetRowSetter(final ResultSet rs, final List fieldNames, final List fieldTypes) {
			this.rs = rs;
			this.fieldNames = fieldNames;
			this.fieldTypes = fieldTypes;
		}
    
		@Override
		public void setValues(final PreparedStatement ps) throws SQLException {
			SqlUtils.setRowParameters(this.rs, ps, this.fieldNames, this.fieldTypes);
		}
	}

	/**
	 * Turns result set metadata into one Map per column, each with five entries keyed by NAMES,
	 * and appends them to the caller's list; it returns null because that list is the output.
	 */
	static final class ColumnInfoExtractor implements ResultSetExtractor<Object> {
		private static final String[] NAMES;
		final List columns;
    
		ColumnInfoExtractor(List column) {
			this.columns = column;
		}
    
		@Override
		public Object extractData(final ResultSet rs) throws SQLException, DataAccessException {
			final ResultSetMetaData meta = rs.getMetaData();
			int column = meta.getColumnCount();
			for (int i = 1; i <= column; i++) {
				final Map<String, Object> map = new HashMap<String, Object>();
				map.put(ColumnInfoExtractor.NAMES[3], meta.getColumnName(i));
				map.put(ColumnInfoExtractor.NAMES[0], meta.getColumnLabel(i));
				map.put(ColumnInfoExtractor.NAMES[4], meta.getColumnType(i));
				map.put(ColumnInfoExtractor.NAMES[2], meta.getColumnTypeName(i));
				map.put(ColumnInfoExtractor.NAMES[1], meta.getScale(i));
				this.columns.add(map);
			}
			return null;
		}

		// Splits a blob of length-prefixed segments and decodes each one into the next free slot of names.
		private static int unpack(final String packed, int length, final int key, final String[] names, int count) {
			// The first segment's length is passed in; each later length is read from the single
			// char just before its segment.
			int pos = 0;
			while (true) {
				names[count++] = decode(packed.substring(pos, pos + length), key);
				pos += length;
				if (pos >= packed.length()) {
					return count;
				}
				length = packed.charAt(pos);
				pos++;
			}
		}

		// Reverses the XOR masking applied to a string constant.
		private static String decode(final String encoded, final int key) {
			final int[] masks = { 8, 96, 3, 11, 67, 76, 13 };
			final char[] chars = encoded.toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
				i++;
			} while (i < chars.length);
			return new String(chars).intern();
		}
    
		static {
			final String[] names = new String[5];
			// The second call continues filling from the slot index the first one returned.
			final int count = unpack("", 5, 14, names, 0);
			unpack("", 4, 27, names, count);
			NAMES = names;
		}
	}

	/**
	 * Runs a procedure call from runEtlScript: a lookup query on the default template, bound with
	 * the upper-cased procedure name, lists parameters. Each listed parameter is registered as an
	 * output, then the call runs, and the outputs are collected into one Map that is appended to
	 * the shared result list.
	 */
	static class ProcedureOutputCallback implements CallableStatementCallback<Object> {
		final SqlUtils sqlUtils;
		final String spName;
		final List result;
		private static final String[] NAMES;

		ProcedureOutputCallback(final SqlUtils utils, final String spName, final List result) {
			this.sqlUtils = utils;
			this.spName = spName;
			this.result = result;
		}
    
		@Override
		public Object doInCallableStatement(final CallableStatement callableStatement) throws SQLException, DataAccessException {
			final String sql = ProcedureOutputCallback.NAMES[2];
			// One lookup row per parameter, in the order returned; that order fixes the parameter
			// positions.
			final List<Map<String, Object>> forList = SqlUtils.jdbcTemplateOf(this.sqlUtils).queryForList(sql, new Object[]{this.spName});
			int index = 1;
			for (final Map<String, Object> map : forList) {
				final String typeName = map.get(ProcedureOutputCallback.NAMES[1]).toString();
				// Positions run 1, 2, ... in lookup row order, with the JDBC type taken from
				// getDataTypeByName on the row's type name.
				callableStatement.registerOutParameter(index, this.sqlUtils.getDataTypeByName(typeName));
				index++;
			}
			callableStatement.execute();
			int outIndex = 1;
			final Map<String, Object> outputs = new HashMap<String, Object>();
			// Walks the same rows in the same order, so outIndex matches the position each one was
			// registered at.
			for (final Map<String, Object> param : forList) {
				final Object key = param.get(ProcedureOutputCallback.NAMES[0]);
				Object value;
				// An output whose type name equals NAMES[3] is read as a ResultSet and copied into
				// a row list.
				if (ProcedureOutputCallback.NAMES[3].equals(param.get(ProcedureOutputCallback.NAMES[1]))) {
					value = SqlUtils.resultSetToList((ResultSet) callableStatement.getObject(outIndex));
				}
				else {
					value = callableStatement.getObject(outIndex);
				}
				final String name;
				// A row with no name gets the fallback key NAMES[4]; if two outputs lack names
				// they share that key and the later value wins.
				if (key == null) {
					name = ProcedureOutputCallback.NAMES[4];
				}
				else {
					name = key.toString();
				}
				outputs.put(name, value);
				outIndex++;
			}
			this.result.add(outputs);
			return null;
		}

		// Splits a blob of length-prefixed segments and decodes each one into the next free slot of names.
		private static int unpack(final String packed, int length, final int key, final String[] names, int count) {
			int pos = 0;
			while (true) {
				names[count++] = decode(packed.substring(pos, pos + length), key);
				pos += length;
				if (pos >= packed.length()) {
					return count;
				}
				length = packed.charAt(pos);
				pos++;
			}
		}

		// Reverses the XOR masking applied to a string constant.
		private static String decode(final String encoded, final int key) {
			final int[] masks = { 104, 62, 105, 83, 120, 36, 86 };
			final char[] chars = encoded.toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
				i++;
			} while (i < chars.length);
			return new String(chars).intern();
		}
    
		static {
			final String[] names = new String[5];
			// The second call continues filling from the slot index the first one returned.
			final int count = unpack("", 13, 11, names, 0);
			unpack("", 10, 108, names, count);
			NAMES = names;
		}
	}
}
