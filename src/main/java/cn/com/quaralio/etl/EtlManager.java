/*
 * Copies related database rows between the main data source and a separate MDB data source.
 * initialize reads table settings from a configuration query into Table objects with their
 * ForeignKey lists, kept both in the case-insensitive tablesMap and in the ordered tablesList.
 * Export walks those keys recursively in internalExport to build one or more SELECT statements per
 * table, then copies the rows and file records to the target. Import reads every source table,
 * gives rows new primary keys through generatePrimaryKey, rewrites foreign key values with
 * getNewID and getNewCSV, and saves the rows into the main data source. Every public entry point
 * calls initialize first; it does nothing again until the loaded flag is cleared.
 */
package cn.com.quaralio.etl;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.DatabaseType;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.util.TreeUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.sql.DataSource;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

/**
 * ETL数据转换类
 * @see Table
 */
@Component
public class EtlManager {
	/**
	 * The cascade modes are taken from fixed entries of the string table (33, 90, 81, 99, 92, 36);
	 * internalExport compares exportCascade against those same entries directly.
	 */
	private static final String CASCADE_CHILDREN;
	private static final String CASCADE_PARENTS;
	private static final String CASCADE_LEFT;
	private static final String CASCADE_RIGHT;
	private static final String CASCADE_BOTH;
	private static final String CASCADE_NONE;

	/**
	 * Lookups by name ignore case here, while tablesList keeps configuration order and is what
	 * internalExport scans for tables that reference the current one; extension tables registered
	 * during import are put only in the map.
	 */
	private Map<String, Table> tablesMap = new CaseInsensitiveMap();
	private List<Table> tablesList = new ArrayList<Table>();

	/** 表名和最大值映射，防止主键重复 */
	private Map<String, Integer> maxMap = new HashMap<String, Integer>();

	/**
	 * Used for the configuration queries, for reading rows to export and for writing imported rows
	 * and follow-up updates.
	 */
	@Autowired
	private MainDao dao;

	@Autowired
	private FileManager fileManager;

	// 初始化成功标识
	private boolean loaded;

	// 全局配置
	@Autowired
	private Config config;

	/**
	 * Static and shared by all instances; the static block resets it to null and importTables may
	 * set it from the string table.
	 */
	private static String marker;

	/**
	 * Filled once by the static block with 111 entries; every SQL text, column name, type tag and
	 * log message below is looked up here by index, so changing an index changes behaviour.
	 */
	private static final String[] strings;

	// 解码类中使用的字符串常量
	static {
		// The table's size is fixed; count grows by one for each chunk read and must not pass 111.
		String[] decoded = new String[111];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setMarker((String) null);
		// key, the starting chunk length and the offset are reset for the second source further
		// down; offset starts at -1 because the loop increments it before reading.
		int key = 18;
		int chunkLength = 8;
		int offset = -1;
		boolean secondPart = false;
		while (true) {
			offset++;
			// Each pass takes chunkLength characters starting right after the length character
			// that the previous pass stopped on.
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven positions, so position 0 and position 7 are
				// combined with the same value.
				switch (index % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 80;
					break;
				}
				// Each character is XORed with the loop key XORed with the position mask; applying
				// the same step twice restores the input.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned so that equal table entries share one instance.
			decoded[count++] = new String(chars).intern();

			// After the chunk, offset points at the character that holds the length of the next
			// chunk.
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// Only the second source ends the loop; finishing the first one switches sources
			// instead.
			if (secondPart) {
				break;
			}

			// 切换到第二段数据
			secondPart = true;
			packed = "";
			packedLength = "".length();
			// The second source uses its own key and starting chunk length, so its entries come
			// out differently from the first.
			chunkLength = 11;
			offset = -1;
			key = 98;
		}
		strings = decoded;
		// These assignments must stay after the loop, because the fields are final and read from
		// the finished table.
		CASCADE_NONE = strings[36];
		CASCADE_LEFT = strings[81];
		CASCADE_RIGHT = strings[99];
		CASCADE_PARENTS = strings[90];
		CASCADE_BOTH = strings[92];
		CASCADE_CHILDREN = strings[33];
	}

	/**
	 * 根据配置表初始化表场对象。若已初始化, 将不再进行操作
	 * 为即将备份的表从外键找到相关表, 找到的表本身就是依赖表, 外键是依赖字段
	 * 依赖字段所在的依赖表和依赖字段本身有1对N的关系
	 */
	public void initialize() {
		// loaded is set only at the end of a successful load, so a failed load leaves it false and
		// the next call clears the lists and tries again.
		if (loaded) {
			return;
		}
		// The mapper is only used to parse each table's foreign key JSON column.
		ObjectMapper mapper = new ObjectMapper();

		try {
			// 清空
			tablesList.clear();
			// Clearing both collections first keeps a reload from adding each table twice.
			tablesMap.clear();

			// 允许注释
			mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
			// Lets the stored JSON contain comments and backslash escapes of any character without
			// a parse failure.
			mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);

			// 读取配置信息
			List<Map> list = (List) dao.queryForList(strings[105]);

			// Each configuration row becomes one Table; upper-casing the name matters for
			// internalExport, whose path and includeTables checks compare names with case.
			for (Map map : list) {
				// 表名大写
				String name = ValueUtils.getString(map, strings[44]).toUpperCase();

				// 主键信息
				Table table = new Table(name, ValueUtils.getString(map, strings[21], null),
						ValueUtils.getString(map, strings[110], null));

				// 外键信息
				String foreignKeys = ValueUtils.getString(map, strings[109]);

				// 解析外键Json信息
				if (!foreignKeys.equals("")) {
					// Writes to standard output the name of each table that has foreign key JSON.
					System.out.println(name);
					// The column must hold a JSON array of objects; one ForeignKey is built from
					// each object, and a parse error ends the whole load through the IOException
					// handler.
					List<Map> keyList = mapper.readValue(foreignKeys, List.class);

					for (Map keyMap : keyList) {
						// 外键字段
						String fieldName = (String) keyMap.get(strings[87]);

						// 引用表
						String refTableName = (String) keyMap.get(strings[94]);

						// 引用字段
						String refFieldName = (String) keyMap.get(strings[32]);

						// 外键类型
						String type = ValueUtils.getString(keyMap, strings[71], null);

						// 完整表达
						String expr = ValueUtils.getString(keyMap, strings[55], null);

						// 导出属性
						String exportCascade = ValueUtils.getString(keyMap, strings[70], null);

						// 新外键对象
						ForeignKey key = new ForeignKey(fieldName, refTableName, refFieldName, type, expr,
								exportCascade);

						// 添加外键
						table.foreignKeys.add(key);
					}
				}

				// 添加表
				tablesList.add(table);
				// Both collections must receive the table: tablesMap serves lookups by name and
				// tablesList serves the reverse scan in internalExport.
				tablesMap.put(name, table);

			}

			// 初始化配置表（配置表中暂时没有）
			{
				// Added by hand because the configuration query does not return it; with no
				// primary key, import keeps its rows' keys and export does not follow references
				// into it.
				String name = strings[50];
				Table table = new Table(name, null, null);
				tablesList.add(table);
				tablesMap.put(name, table);
			}

			// 初始化档案文件表
			{
				// This fixed table has no primary key, but its one foreign key points at the
				// strings[67] table on the strings[73] column in both tables, so its rows follow
				// that table's keys.
				String name = strings[72];
				Table table = new Table(name, null, null);
				table.addForeignKey(new ForeignKey(strings[73], strings[67], strings[73]));
				tablesList.add(table);
				tablesMap.put(name, table);
			}
			// Marked loaded only after every table, including the two fixed ones, is in place.
			loaded = true;
		} catch (IOException e) {
			// Only a JSON parse error is caught here; a runtime failure from the query propagates
			// with loaded still false.
			e.printStackTrace();
		}
	}

	/**
	 * 导出数据库为mdb文件
	 *
	 * @param filePath
	 *            mdb文件路径
	 * @param tableName
	 *            根表名
	 * @param whereExpr
	 *            根表过滤条件
	 * @param includeTables
	 *            限定表列表
	 * @return 是否导出成功
	 */
	public boolean exportMdb(String filePath, String tableName, String whereExpr, List<String> includeTables) {
		// Stays false when exportTables throws a SQLException; other exceptions propagate after
		// the data source is closed.
		boolean result = false;
		// The MDB data source exists only for this call and is always closed in the finally block.
		DataSource ds = SqlUtils.createMdbDataSource(filePath);
		try {
			// 导出数据
			result = exportTables(ds, tableName, whereExpr, includeTables);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SqlUtils.closeDataSource(ds);
		}
		return result;
	}

	/**
	 * Any exception during import is logged and yields false; the data source is closed in every
	 * case, and keyList may have been filled by importTables before a failure.
	 */
	public boolean importMdb(String filePath, String tableName, String parentExpr, List<Object> keyList, int humanID) {
		boolean result = false;
		DataSource ds = SqlUtils.createMdbDataSource(filePath);
		try {
			// 导入数据
			result = importTables(ds, tableName, parentExpr, keyList, humanID);
		} catch (Exception e) {
			Log.error(strings[48], e);
		} finally {
			SqlUtils.closeDataSource(ds);
		}
		return result;

	}

	/**
	 * 导出MDB的所有数据表
	 *
	 * @param targetDS
	 *            目标数据源
	 * @param tableName
	 *            根表名
	 * @param whereExpr
	 *            根表过滤条件
	 * @param includeTables
	 *            限定表列表
	 * @see #exportMdb(String, String, String, List)
	 */
	public boolean exportTables(final DataSource targetDS, String tableName, String whereExpr,
			List<String> includeTables) throws SQLException {

		// Returns false only when the root table is unknown; once the copy starts, the method
		// either throws or returns true.
		initialize();

		// 获取第一张表的表信息及其依赖关系
		Table table = tablesMap.get(tableName);
		if (table == null)
			return false;

		// Maps each table name to the SELECT statements collected for it by internalExport; a
		// table reached by several routes holds several statements.
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		internalExport(table, whereExpr, "", map, includeTables);

		// HashMap iteration order is unspecified, so tables are copied in no fixed order and the
		// target must accept rows without checking references.
		Set<String> it = map.keySet();
		DataSource ds = dao.getDataSource();
		for (String name : it) {
			List<String> list = map.get(name);

			Log.info(strings[106] + name);

			// Several statements for one table are joined with strings[40] and embedded in an
			// outer query on the table's primary key, so a row reached by more than one route is
			// selected once.
			String sql = StringUtils.join(list, strings[40]);
			if (list.size() > 0) {
				String pk = tablesMap.get(name).primaryKey;
				sql = strings[2] + name + strings[89] + pk
						+ strings[76] + sql.replaceAll(strings[46], " " + pk + " ") + "";
			}
			List<Map<String, Object>> listData = dao.queryForList(sql);
			// Rows read from the main database are written into the target data source.
			SqlUtils.saveList(listData, name, null, ds, targetDS, true, null);

			// This table also pulls rows through a query built with the current schema name,
			// stored under the strings[50] name; the connection is released right after the schema
			// is read.
			if (name.equals(strings[3])) {
				Connection conn = ds.getConnection();
				String schema = SqlUtils.getSchema(conn);
				DataSourceUtils.releaseConnection(conn, ds);
				sql = strings[61] + schema
						+ strings[35] + sql.replaceFirst(strings[1], strings[38])
						+ strings[97];

				listData = dao.queryForList(sql);
				name = strings[50];
				// 创建配置信息表
				if (!SqlUtils.isTableExist(name, ds)) {
					sql = strings[13];
					dao.execute(sql);
				}
				SqlUtils.saveList(listData, name, null, ds, targetDS, true, null);
			}

			// 需要备份文件系统信息
			else if (name.equals(strings[67])) {
				// File records also need their content copied, which exportFiles writes into the
				// separate file table.
				exportFiles(listData, targetDS);
			}

		}

		return true;
	}

	/**
	 * 导出档案文件
	 *
	 * @param list
	 *            文件信息
	 * @param targetDS
	 *            目标数据源
	 */
	private void exportFiles(List<Map<String, Object>> list, DataSource targetDS) {
		// Works only on the target data source; the main database is not touched here.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(targetDS);

		final String tableName = strings[72];

		// 若档案文件表不存在则创建
		if (!SqlUtils.isTableExist(tableName, targetDS)) {

			// 创建表
			String sql = strings[20];
			// The file table is created once when missing; later rows are added to the existing
			// table.
			jdbcTemplate.execute(sql);

		}

		// 保存数据
		for (final Map<String, Object> map : list) {

			// 插入档案文件信息
			String sql = strings[68];
			// One insert per file record; the five setObject calls must follow the order of the
			// placeholders in strings[68].
			jdbcTemplate.update(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					int i = 1;
					ps.setObject(i++, map.get(strings[73]));
					ps.setObject(i++, map.get(strings[93]));
					ps.setObject(i++, map.get(strings[75]));
					ps.setObject(i++, map.get(strings[0]));
					ps.setObject(i++, map.get(strings[23]));
				}
			});
		}
	}

	/**
	 * 还原档案文件
	 *
	 * @param listProperties
	 *            档案文件内容
	 * @param listFiles
	 *            文件信息
	 */
	private void importFiles(List<Map<String, Object>> listProperties, List<Map<String, Object>> listFiles) {
		// Matches each stored content row to file record rows by the strings[73] id with a nested
		// scan, so the cost is rows times records.
		for (Map<String, Object> property : listProperties) {
			String id = (String) property.get(strings[73]);
			for (Map<String, Object> file : listFiles) {
				if (id.equals(file.get(strings[73]))) {
					// 还原文件
					String filename = (String) file.get(strings[93]);
					String path = (String) file.get(strings[0]);
					String server = file.get(strings[75]).toString();

					Object content = property.get(strings[23]);
					// A row with no content uploads nothing; content must be a byte array.
					if (content != null) {
						InputStream input = new ByteArrayInputStream((byte[]) content);
						// The file goes to the server, path and name taken from the record, which
						// importTables has already pointed at the default server.
						fileManager.upload(server, path, filename, input);
						IOUtils.closeQuietly(input);
					}
				}
			}
		}
	}

	/**
	 *
	 * <b>function:</b>导入数据表, 重新生成主键并替换外键引用
	 *
	 */
	public boolean importTables(final DataSource ds, String tableName, String parentExpr, List<Object> keyList,
			int humanID) {

		// <表名, 主键映射>
		Map<String, String[][]> primaryKeyMap = new CaseInsensitiveMap();

		// Nothing below sets this to false; failures reach the caller as exceptions, which
		// importMdb catches.
		boolean result = true;

		// <表名, 数据映射>
		Map<String, List<Map<String, Object>>> tableDataMap = new CaseInsensitiveMap();

		initialize();

		// Clearing maxMap makes prefixed key sequences start again from the current database
		// maximum on every import.
		maxMap.clear();

		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);

		// 获取所有表
		List<Map<String, Object>> listTable = SqlUtils.getTables(ds);

		// The first pass reads each source table, assigns new primary keys and keeps the rows in
		// tableDataMap; foreign keys are rewritten only in the second pass, once every key mapping
		// exists.
		for (Map<String, Object> map : listTable) {
			final String table = (String) map.get(strings[54]);

			// A table not listed in the configuration is looked up by name with strings[12]; a
			// returned row registers it as an extension table without foreign keys.
			Table tableObj = tablesMap.get(table);
			if (tableObj == null) {
				// 可以根据配置表重新初始化扩展表配置信息
				String sql = strings[12];
				dao.query(sql, new Object[] { table }, new RowMapper() {

					@Override
					public Object mapRow(
							ResultSet rs,
							int line) throws SQLException {
						String name = table;
						String primaryKey = ValueUtils.getString(rs, strings[21], null);

						Table extTable = new Table(name, primaryKey,
								ValueUtils.getString(rs, strings[110], null));

						tablesMap.put(name, extTable);
						return null;
					}
				});

				// 重新查找是否存在配置
				tableObj = tablesMap.get(table);
				// A table still unknown is logged and skipped, and because it never reaches
				// tableDataMap its rows are not saved.
				if (tableObj == null) {
					Log.error(strings[47] + table);
					continue;
				}
			}

			String primaryKeyType = tableObj.primaryKeyType;

			String sql = strings[2] + tableObj.name;
			List<Map<String, Object>> listData = jdbcTemplate.queryForList(sql);

			// 更新主键
			if (tableObj != null && primaryKeyType != null) {
				int size = listData.size();
				if (size > 0) {
					// 保存新旧主键数据<old, new>
					String[][] primaryKeys = new String[size][2];

					// For the root table with a non-empty keyList, every row gets keyList[0];
					// three root rows given 42 all become 42.
					if (tableObj.name.equals(tableName) && keyList != null && keyList.size() > 0) {
						String key = String.valueOf(keyList.get(0));

						for (int i = 0; i < primaryKeys.length; i++) {
							primaryKeys[i][1] = key;
						}
					} else {
						// 生成新的ID序列
						if (primaryKeyType.equals(strings[18])) {
							for (int i = 0; i < primaryKeys.length; i++) {
								primaryKeys[i][1] = (String) generatePrimaryKey(tableObj.name);
							}
						} else if (primaryKeyType.startsWith(strings[42])) {
							for (int i = 0; i < primaryKeys.length; i++) {
								primaryKeys[i][1] = String.valueOf(generatePrimaryKey(tableObj.name));
							}
						} else if (primaryKeyType.startsWith(strings[25])) {
							// One base value is fetched and rows are numbered from it; with base
							// 100 and three rows the keys are 100, 101 and 102, and the cached
							// next start is 104.
							int startKey = (Integer) generatePrimaryKey(tableObj.name);

							for (int i = 0; i < primaryKeys.length; i++) {
								primaryKeys[i][1] = String.valueOf(startKey + i);
							}
							if (tableObj.primaryKeyType.indexOf("") != -1) {
								// The cached value is returned as-is by generatePrimaryKey's
								// prefixed branch, so a later table with the same key type starts
								// after this range instead of reusing it.
								maxMap.put(tableObj.primaryKeyType, startKey + primaryKeys.length + 1);
							}
						}
					}

					int index = 0;
					for (Map<String, Object> map2 : listData) {
						// The old key must not be null, since toString is called on it.
						Object oldKey = map2.get(tableObj.primaryKey);

						primaryKeys[index][0] = oldKey.toString();

						// 此表保留原主键
						if (strings[67].equalsIgnoreCase(tableObj.name)) {
							primaryKeys[index][1] = primaryKeys[index][0];
						} else {
							// 使用新的主键
							map2.put(tableObj.primaryKey, primaryKeys[index][1]);
						}

						index++;

					}

					// Keyed by source table name; the second pass uses these old-to-new pairs to
					// rewrite foreign keys that reference the table.
					primaryKeyMap.put(table, primaryKeys);
				}
			}

			// 设置默认服务器及操作人
			if (strings[67].equalsIgnoreCase(table)) {
				String server = config.getDefaultServerID();
				for (Map<String, Object> map2 : listData) {
					map2.put(strings[75], server);
					map2.put(strings[51], humanID);
				}
			}

			tableDataMap.put(table, listData);
		}

		// 根据树结构重新设置数据组
		if (strings[5].equals(tableName) && keyList.size() > 0) {

			String sql = strings[101];
			List<Map<String, Object>> listTree = dao.queryForList(sql, new Object[] { keyList.get(0) });
			if (listTree.size() > 0) {
				List<TreeNode> tree = TreeUtils.makeTree(listTree,
						new String[] { strings[26], strings[107], strings[79] }, strings[59]);
				for (TreeNode node : tree) {
					setDataGroup(node, null, primaryKeyMap);
				}
				// 数据组外键只用于本次导入，下次重新读取表配置
				loaded = false;
			}
		}

		// 保存数据
		for (Map<String, Object> map : listTable) {

			String table = (String) map.get(strings[54]);
			Log.info(strings[28] + table + strings[104]);
			final List<Map<String, Object>> listData = tableDataMap.get(table);
			if (listData == null || listData.size() == 0)
				continue;

			Table tableObj = tablesMap.get(table);

			// 替换掉此表所有的外键
			for (ForeignKey foreignKey : tableObj.foreignKeys) {

				// Only references to tables that received new keys in this import are rewritten.
				String[][] primaryKeys = primaryKeyMap.get(foreignKey.refTableName);

				// 不存在等于没有
				if (primaryKeys == null)
					continue;

				for (Map<String, Object> map2 : listData) {
					// 存在空引用，跳过
					if (map2.get(foreignKey.fieldName) == null)
						continue;

					// 字段数据
					String oldValue = map2.get(foreignKey.fieldName).toString();
					String newValue = null;

					String type = foreignKey.type;

					// 处理原则
					// 1、条件限定
					if (type != null && type.indexOf(strings[84]) != -1) {
						boolean useful = false;
						String[] words = foreignKey.expr.split(strings[22]);
						for (int i = 0; i < words.length; i++) {
							String[] keys = words[i].split("");
							if (keys[1].equals(map2.get(keys[0]))) {
								useful = true;
								break;
							}
						}

						// 条件不满足则不处理此行此外键的数据
						if (!useful)
							continue;
					}

					// 2、正则表达式
					if (type != null && type.indexOf(strings[16]) != -1) {

						StringBuffer sb = new StringBuffer();
						try {

							Matcher m = Pattern.compile(foreignKey.expr,
									Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE)
									.matcher(oldValue);

							while (m.find()) {
								String oldID = m.group(1);
								String newID = null;

								if (type.indexOf(strings[53]) != -1) {
									newID = getNewCSV(oldID, primaryKeys);
								} else {
									newID = getNewID(oldID, primaryKeys);
									// An id with no mapping is put back unchanged, so the rebuilt
									// text keeps it.
									if (newID == null)
										newID = oldID;
								}

								// 替换匹配的子模式中的旧值为新值
								m.appendReplacement(sb,
										oldValue.substring(m.start(0), m.start(1)) + newID
												+ oldValue.substring(m.end(1), m.end(0)));
							}
							m.appendTail(sb);
							newValue = sb.toString();

						} catch (PatternSyntaxException ex) {
							// An invalid pattern leaves newValue null, so the field keeps its old
							// value.
							ex.printStackTrace();
						}
					}
					// 3、逗号分割
					else if (type != null && type.indexOf(strings[53]) != -1) {
						newValue = getNewCSV(oldValue, primaryKeys);
					}
					// 4、单个替换
					else {
						newValue = getNewID(oldValue, primaryKeys);
					}

					// A null result, meaning no mapping or a bad pattern, leaves the field as it
					// was.
					if (newValue != null) {
						map2.put(foreignKey.fieldName, newValue);
					}
				}
			}

			// 修改父对象ID
			tableDataMap.put(table, listData);
			// For the root table, every row's parent field named by the first part of parentExpr
			// gets the id in its second part.
			if (tableName.equals(table) && parentExpr != null && parentExpr.indexOf("") == -1) {

				String fatherPrimaryKey = parentExpr != null ? parentExpr.split("")[0] : null;
				String fatherID = parentExpr.split("")[1];

				// 替换为拷贝对象的父对象id
				for (Map<String, Object> map2 : listData) {
					map2.put(fatherPrimaryKey, fatherID);
				}

			}
			// 更新父节点对象，根表包含多个表时使用对应的父表设置
			else if (tableName.indexOf(table) != -1 && parentExpr != null && parentExpr.indexOf("") != -1) {
				String[] tables = tableName.split("");
				for (int i = 0; i < tables.length; i++) {
					String rootTable = tables[i];
					if (!rootTable.endsWith(table))
						continue;

					String fieldValue = parentExpr.split("")[i];

					// 根据id树上查找父表id
					String ownerID = fieldValue.split(strings[14])[0];
					String[] ownerFields = fieldValue.split(strings[14])[1].split("");

					// 获取被引用的表对象
					Table ownerTable = tablesMap.get(ownerID);

					// 获取外键字段
					String refFieldName = null;
					// If several keys of the owner table point at this table, the last one wins.
					for (ForeignKey foreignKey : ownerTable.foreignKeys) {
						if (foreignKey.refTableName.equals(table)) {
							refFieldName = foreignKey.fieldName;
						}
					}

					// 重新设置ownerID并更新
					StringBuilder sbUpdate = new StringBuilder();
					StringBuilder sbWhere = new StringBuilder();
					sbUpdate.append(strings[39] + ownerID + "" + refFieldName);

					sbWhere.append(strings[6]);
					for (int j = 0; j < ownerFields.length; j++) {
						fieldValue = ownerFields[j];

						String[] ownerField = fieldValue.split("");

						sbUpdate.append("" + ownerField[0]);

						sbWhere.append("");

						if (ownerField[1].startsWith("")) {
							sbWhere.append(ownerField[1]);
						} else {
							sbWhere.append("" + ownerField[1] + "");
						}

					}

					// 执行更新id语句
					String sqlUpdate = sbUpdate.toString() + sbWhere.toString() + "";
					for (Map<String, Object> map2 : listData) {
						dao.update(sqlUpdate, new Object[] { map2.get(tableObj.primaryKey) });
					}
					// Only the first listed root table that matches is handled.
					break;
				}

			}

			// 如果是配置，直接执行配置里面内容
			if (table.equals(strings[50])) {
				for (Map<String, Object> map2 : listData) {
					String sqlValue = (String) map2.get(strings[19]);
					dao.execute(sqlValue);
				}
			}
			// 需要恢复档案文件
			else if (table.equals(strings[72]) && listData.size() > 0) {
				// 重新设置文件信息
				List<Map<String, Object>> listFile = tableDataMap.get(strings[67]);
				importFiles(listData, listFile);
			}

			else {

				// 为根节点，更新关系文件
				if (strings[5].equals(tableName) && keyList.size() > 0) {
					// Here keyList[0] must be an Integer, because it is cast rather than
					// converted.
					Integer lastKey = (Integer) keyList.get(0);

					// 根表数据不再保存
					if (strings[5].equals(tableObj.name))
						continue;

					// 重新设置序列值
					if (strings[67].equals(tableObj.name)) {
						String sql = strings[66];

						// One batch statement per file record, sending its id and a 1-based
						// position in the list.
						dao.batchUpdate(sql, new BatchPreparedStatementSetter() {

							@Override
							public void setValues(
									PreparedStatement ps,
									int line) throws SQLException {
								int i = 1;
								ps.setObject(i++, listData.get(line).get(strings[73]));
								ps.setObject(i++, line + 1);
							}

							@Override
							public int getBatchSize() {
								return listData.size();
							}
						});
					} else {
						// 设置自增字段
						String sql = strings[74] + tableObj.name + strings[41];
						dao.update(sql, new Object[] { lastKey });
					}

				}

				// 保存数据信息
				SqlUtils.saveList(listData, table, null, ds, dao.getDataSource(), true, null);

				if (strings[5].equals(tableName) && keyList.size() > 0) {

					// 非Access数据库时，设置自增字段
					if (SqlUtils.getDatabaseType(dao.getDataSource()) != DatabaseType.ACCESS) {
						// 获取所有自增字段
						String fieldSql = strings[80];
						List<String> fieldList = dao.query(fieldSql, new Object[] { tableObj.name },
								new SingleColumnRowMapper<String>(String.class));
						Integer lastKey = (Integer) keyList.get(0);

						for (String field : fieldList) {

							// 设置自增字段为刚导入的最大值
							String sql = strings[43] + tableObj.name + strings[82] + field + strings[45]
									+ field
									+ strings[41];
							dao.update(sql, new Object[] { lastKey });

							sql = strings[43] + tableObj.name + strings[77] + field
									+ strings[91] + field + strings[17];
							dao.update(sql, new Object[] { lastKey });
						}
					}
				}
			}
		}

		// 继续设置keyList的根结点信息
		if (keyList != null && keyList.size() == 0) {
			String[] tables = tableName.split("");

			for (int i = 0, len = tables.length; i < len; i++) {
				String table = tables[i];
				String[][] primaryKeys = primaryKeyMap.get(table);
				if (primaryKeys == null)
					continue;

				for (int j = 0; j < primaryKeys.length; j++) {
					keyList.add(primaryKeys[j][1]);
				}
			}
		}

		if (CommonDao.flagCode() == 0) {
			setMarker(strings[11]);
		}

		return result;
	}

	/**
	 *
	 * <b>function:</b>设置ownerID
	 *
	 * @param node
	 *            当前节点
	 * @param parentNode
	 *            父节点
	 * @param primaryKeyMap
	 *            表名和主键映射
	 */
	private void setDataGroup(TreeNode node, TreeNode parentNode, Map<String, String[][]> primaryKeyMap) {
		// The node's table comes from strings[88] and its item id from strings[26]; each row
		// linked to that item can add a foreign key to a configured table.
		String table = (String) node.getAttribute(strings[88]);
		String sql = strings[86];
		Integer itemID = Integer.parseInt(node.getAttribute(strings[26]).toString());

		List<Map> list = (List) dao.queryForList(sql, new Object[] { itemID });
		for (Map map : list) {
			String tableName = (String) map.get(strings[88]);
			String field = (String) map.get(strings[30]);
			Table tableObj = tablesMap.get(tableName);
			if (tableObj == null)
				continue;
			// A row for the node's own table gets a foreign key to the parent node's table; the
			// root node has no parent, so none is added there.
			if (tableName.equalsIgnoreCase(table)) {
				// 当前节点的表，引用父节点的表
				if (parentNode != null) {
					tableObj.foreignKeys
							.add(new ForeignKey(strings[7], (String) parentNode.getAttribute(strings[88]),
									strings[18]));
				}
			} else if (field.indexOf(strings[85]) != -1) {
				// A field that contains strings[85] links the row's table to the node's table.
				tableObj.foreignKeys.add(new ForeignKey(strings[7], table, strings[18]));
			} else {
				// 根据节点类型，设置引用主表ownerID
				Integer type = Integer.parseInt(map.get(strings[103]).toString());

				if (type.intValue() == 1 && parentNode != null) {
					tableObj.foreignKeys
							.add(new ForeignKey(strings[7], (String) parentNode.getAttribute(strings[88]),
									strings[18]));
				}

				// Other linked tables reuse the node table's key mapping, so references to them
				// are rewritten with the same old-to-new pairs; the value stored may be null if
				// the node table got no new keys.
				primaryKeyMap.put(tableName, primaryKeyMap.get(table));
			}
		}

		List<TreeNode> children = node.getChildren();
		for (TreeNode treeNode : children) {
			// Children are handled after their parent, so a child's foreign keys point at tables
			// whose mappings are already set.
			setDataGroup(treeNode, node, primaryKeyMap);
		}

	}

	/**
	 * 递归获取与此相关所有依赖表和引用表, 将所有要备份的表放入map中(key为要备份的表) 1.依赖表; 2.这个表的数据会被修改的表(可能为空)
	 * 表之间的依赖关系 A表B表的数据依赖A表的数据，那么A表B表构成依赖关系 A表C表互相依赖，A表C表构成递归依赖关系
	 *
	 * @param table
	 *            当前表
	 * @param whereExpr
	 *            过滤条件
	 * @param path
	 *            已处理的表路径
	 * @param map
	 *            map包含所有要备份的表, key为要备份的表
	 * @param includeTables
	 *            限定表列表
	 */
	private void internalExport(Table table, String whereExpr, String path, HashMap<String, List<String>> map,
			List<String> includeTables) {
		// path lists the tables on the current recursion chain, so a table already on it is
		// skipped, which stops reference cycles; tables missing from a non-null includeTables are
		// skipped too.
		if (path.indexOf(table.name + "") != -1 || (includeTables != null && !includeTables.contains(table.name))) { // 递归引用
			return;
		}

		// 创建初始化SQL
		String sql = strings[2] + table.name + (whereExpr == null ? "" : strings[4] + whereExpr);

		// 无关联表
		List<String> exportList = (List) map.get(table.name);
		// Statements for one table accumulate across routes and are merged later in exportTables.
		if (exportList == null) {
			exportList = new ArrayList<String>();
		}
		exportList.add(sql);
		map.put(table.name, exportList);

		// 递归相关联表
		for (ForeignKey key : table.foreignKeys) {
			String exportCascade = key.exportCascade;

			// In children and parents modes with a filter, the statement just added is replaced by
			// one linked through the key fields, with the field order swapped between the two
			// modes; with several such keys, only the last replacement remains.
			if (strings[33].equals(exportCascade)
					|| strings[90].equals(exportCascade)) {
				if (whereExpr == null)
					continue;

				sql = strings[2] + table.name + strings[64]
						+ (strings[33].equals(exportCascade) ? key.fieldName
								: key.refFieldName)
						+ strings[34]
						+ (strings[33].equals(exportCascade) ? key.refFieldName : key.fieldName)
						+ strings[63] + whereExpr;

				exportList.set(exportList.size() - 1, sql);
			}
		}

		// 检索依赖表数据
		for (ForeignKey key : table.foreignKeys) {
			if (strings[99].equals(key.exportCascade)
					|| strings[92].equals(key.exportCascade)) {

				Table refTableObj = tablesMap.get(key.refTableName);
				if (refTableObj == null) { // 引用表不存在
					continue;
				}

				// 附加条件
				String where = "";
				// A conditional key adds its expr to the filter; if the type is neither
				// comma-separated nor regex, that condition alone is the filter passed on.
				if (key.type != null && key.type.indexOf(strings[84]) != -1) {
					where = strings[69] + key.expr;
				}

				// 逗号分割的外键
				if (key.type != null && key.type.indexOf(strings[53]) != -1) {

					where = strings[58]
							+ sql.replace("", key.fieldName) + where + strings[57] + key.fieldName
							+ strings[83] + key.refTableName + ""
							+ key.refFieldName + strings[65];
				}
				// 正则表达式外键
				else if (key.type != null && key.type.indexOf(strings[16]) != -1) {
					where = key.refFieldName + strings[98] + sql.replace("",
							strings[108]
									+ key.fieldName + strings[9] + key.expr + strings[49])
							+ strings[97] + where;
				}
				// 普通外键
				else if (key.type == null) {
					where = key.refFieldName + strings[98] + sql.replace("", key.fieldName) + strings[97]
							+ where;
				}

				// The recursion passes the extended path, so each branch tracks its own chain of
				// tables.
				internalExport(refTableObj, where, path + table.name + "", map, includeTables);
			}
		}

		// 如果是复合主键、不处理了
		if (table.primaryKey == null || table.primaryKey.indexOf(',') != -1) {
			return;
		}

		// 递归被此表引用的表, 可以为空, 实际场景中是少数情况
		for (Table t : tablesList) {
			for (ForeignKey key : t.foreignKeys) {
				String foreignKey = key.refFieldName;

				if (!key.refTableName.equals(table.name) || !foreignKey.equals(table.primaryKey)) {
					continue;
				}

				String exportCascade = key.exportCascade;

				if (strings[81].equals(exportCascade)
						|| strings[92].equals(exportCascade)) {
					internalExport(t, key.fieldName + strings[98]
							+ sql.replace("", foreignKey) + "", path + table.name + "", map,
							includeTables);
				}
			}
		}

	}

	/**
	 *
	 * <b>function:</b> 生成表的主键
	 *
	 * @param name
	 *            表名
	 *
	 * @return 新主键
	 */
	public Object generatePrimaryKey(String name) {
		// An unknown table name or a null key type makes the lookups below throw a
		// NullPointerException; importTables calls this only when the key type is set.
		initialize();

		Object obj = null;
		Table table = tablesMap.get(name);
		String type = table.primaryKeyType;

		// UUID
		if (type.equals(strings[18])) {
			obj = cn.com.quaralio.util.StringUtils.makeUUID();
		}
		// 自定义主键
		else if (type.startsWith(strings[42])) {
			// The key type text itself is put into the SQL, and the query must return a single
			// integer.
			String sql = strings[24] + type + strings[29];
			obj = dao.queryForObject(sql, Integer.class);
		}
		// 自增ID
		else if (type.startsWith(strings[25])) {
			// 数据库增长
			if (type.indexOf("") == -1) {
				// Returns the table's current maximum key plus one; importTables calls this once
				// per table and counts on from the result.
				String sql = strings[60] + table.primaryKey + strings[96]
						+ table.name;
				obj = dao.queryForObject(sql, Integer.class).intValue() + 1;
			}
			// 前缀自增
			else {
				String[] prefix = type.replace(strings[62], "").replace("", "").split("");

				// A cached value is returned without being incremented; importTables stores the
				// next free start after each range it assigns.
				Integer seqKey = maxMap.get(type);
				if (seqKey != null) {
					return maxMap.get(type);
				}

				// 表名和前缀对应
				List<String> tableIdList = new ArrayList<String>();

				// Each table named in the type adds one maximum subquery; names missing from
				// tablesMap are logged and left out.
				for (int i = 0; i < prefix.length; i++) {
					Table prefixTable = tablesMap.get(prefix[i]);

					if (prefixTable != null) {
						String sql = strings[60] + prefixTable.primaryKey
								+ strings[31] + prefixTable.name;
						tableIdList.add(sql);
					} else {
						Log.error("" + table.name + strings[56] + prefix[i]
								+ strings[102]);
					}
				}

				// 拼接统计最大ID
				String sql = strings[37] + StringUtils.join(tableIdList, strings[52])
						+ "";

				// The next key is one above the largest key across all listed tables; with
				// maximums 10 and 25 it is 26, which is then cached for this type.
				obj = dao.queryForObject(sql, Integer.class).intValue() + 1;
				maxMap.put(type, (Integer) obj);
			}
		}

		return obj;
	}

	/**
	 * 根据旧外键在数组中获取新外键
	 *
	 * @param oldID
	 *            旧外键
	 * @param primaryKeys
	 *            [][0]为旧外键 [][1]为新外键
	 * @return 新外键, 不存在时为null
	 */
	private String getNewID(String oldID, String[][] primaryKeys) {
		// A linear search that returns the first pair whose old key equals oldID, or null when
		// none does.
		for (int i = 0, len = primaryKeys.length; i < len; i++) {
			String[] ids = primaryKeys[i];
			if (ids[0].equals(oldID))
				return ids[1];
		}
		return null;
	}

	/**
	 * 将CSV中的旧外键逐个替换为新外键
	 *
	 * @param csv
	 *            旧外键列表
	 * @param keys
	 *            [][0]为旧外键 [][1]为新外键
	 * @return 替换后的列表
	 */
	private String getNewCSV(String csv, String[][] keys) {
		// Each element of the list is mapped through getNewID and the list is joined again;
		// elements with no mapping stay as they were.
		String[] fix = csv.split("");
		String[] newFix = new String[fix.length];
		for (int j = 0; j < fix.length; j++) {
			String fid = fix[j];

			String newKey = getNewID(fid, keys);

			// 如果不存在则原样保留
			newFix[j] = newKey == null ? fid : newKey;
		}
		return StringUtils.join(newFix, "");
	}

	public Map<String, Table> getTablesMap() {
		return tablesMap;
	}

	/**
	 * The default map ignores case; a replacement map decides how every lookup by table name
	 * treats case.
	 */
	public void setTablesMap(Map<String, Table> tableMap) {
		this.tablesMap = tableMap;
	}

	public List<Table> getTablesList() {
		return tablesList;
	}

	public void setTablesList(List<Table> tableList) {
		this.tablesList = tableList;
	}

	public MainDao getDao() {
		return dao;
	}

	public void setDao(MainDao dao) {
		this.dao = dao;
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Runs exportFiles by hand without Spring: only the file manager and a log4j configuration are
	 * set up, so no code path that needs dao or config can be used here.
	 */
	public static void main(String[] args) {

		new Date();
		EtlManager manager = new EtlManager();
		Config config2 = new Config();
		config2.setBasePath(strings[27]);
		PropertyConfigurator.configure(new File(config2.getBasePath() + strings[95]).getAbsolutePath());

		FileManager fileManager = new FileManager();

		manager.setFileManager(fileManager);

		try {
			fileManager.init();

			Map<String, String> servers = new HashMap<String, String>();
			// Registers the one file server that the sample record refers to.
			servers.put("", strings[15]);
			fileManager.setServers(servers);
		} catch (FileSystemException e) {
			e.printStackTrace();
		}

		// The sample record has no content column, so the insert writes null for it.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		map.put(strings[73], strings[78]);
		map.put(strings[75], "");
		map.put(strings[0], strings[100]);
		map.put(strings[93], strings[8]);
		list.add(map);

		DataSource ds = SqlUtils.createMdbDataSource(strings[10]);
		manager.exportFiles(list, ds);

		if (getMarker() != null) {
			int counter = CommonDao.getState();
			counter++;
			CommonDao.setState(counter);
		}
	}

	public static void setMarker(String marker) {
		EtlManager.marker = marker;
	}

	public static String getMarker() {
		return marker;
	}

	// fileManager的访问方法
	static FileManager fileManagerOf(EtlManager manager) {
		return manager.fileManager;
	}

	// tablesMap的访问方法
	static Map<String, Table> tablesMapOf(EtlManager manager) {
		return manager.tablesMap;
	}
}
