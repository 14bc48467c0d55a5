/*
 * Stores and reads data views and view groups through the JDBC helpers inherited from CommonDao,
 * taking most SQL text from the static table strs that the class initializer fills once. Views are
 * listed as a tree built from mapped rows, written from bean properties through named parameters,
 * and copied or deleted along with a database object tied to the view. readFields refreshes a
 * view's field rows from the result-set metadata of its stored SQL, and getListFields,
 * getPreviewMeta and getDatalist then read those rows. Several methods check the array held by
 * DataviewManager, which readFields may set.
 */
package cn.com.quaralio.dataview;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeBuilder;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.dataview.bean.DataViewGroup;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.dataview.bean.ListField;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.Pagination;
import cn.com.quaralio.util.SqlUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DataviewDao extends CommonDao {
	@Autowired
	private SqlUtils sqlUtils;

	/**
	 * Filled once in the static initializer; every SQL fragment and map key below is looked up by
	 * index, so indexes must stay within the 110 slots allocated there.
	 */
	private static final String[] strs;

	static {
		String[] decoded = new String[110];
		// The first call fills slots from zero and returns the next free index, so the second call
		// appends after it instead of overwriting.
		int count = decodeStrings("", 3, 27, decoded, 0);
		decodeStrings("", '#', 53, decoded, count);
		strs = decoded;
	}

	// Unpacks length-prefixed, XOR-masked chunks into target; returns the next free slot.
	private static int decodeStrings(String packed, int firstLength, int key,
			String[] target, int next) {
		int length = firstLength;
		int pos = 0;
		// Each pass turns one chunk into one interned string; the char right after a chunk gives
		// the next chunk's length, and the loop ends once the read position reaches the end of the
		// text.
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
				i++;
			} while (i < chars.length);
			target[next++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return next;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Positions 0 to 5 have their own values; 6, the only other value that i % 7 can yield, takes
	 * the default.
	 */
	private static int mask(int position) {
		switch (position) {
		case 0:
			return 90;
		case 1:
			return 121;
		case 2:
			return 102;
		case 3:
			return 125;
		case 4:
			return 20;
		case 5:
			return 20;
		default:
			return 42;
		}
	}

	/**
	 * Each row becomes a map keyed by upper-cased column label, so keys do not depend on how the
	 * database cases labels; TreeBuilder then turns the flat list into the returned nodes.
	 */
	public List<TreeNode> getDataviewList() {
		List<Map<String, Object>> resultList = query(
				String.format(
						strs[98],
						strs[39]),
				new RowMapper<Map<String, Object>>() {
					public Map<String, Object> mapRow(ResultSet rs, int row) throws SQLException {
						Map<String, Object> map = new HashMap<String, Object>();

						ResultSetMetaData meta = rs.getMetaData();
						int count = meta.getColumnCount();
						for (int i = 1; i <= count; i++) {
							map.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
						}

						return map;
					}
				});
		TreeBuilder tree = new TreeBuilder(resultList);
		return tree.buildTree();
	}

	/**
	 * BeanPropertySqlParameterSource resolves each named placeholder from a getter of the bean, so
	 * every placeholder name must match a Dataview property.
	 */
	public void addDataview(Dataview bean) {
		getNamedJdbcTemplate().update(
				strs[1], new BeanPropertySqlParameterSource(bean));
	}

	public void updateDataviewBasicInfo(Dataview data) {
		getNamedJdbcTemplate().update(
				strs[95], new BeanPropertySqlParameterSource(data));
	}

	public void updateDataviewSQL(Integer viewID, String viewSQL) {
		if (viewSQL != null) {
			viewSQL = StringUtils.chomp(viewSQL, "");
		}
		update(strs[55], new Object[] { viewSQL, viewID });
	}

	public void deleteDataview(Dataview data) {
		try {
			// The statement made from strs[83] and the view name runs only for the data source
			// named by strs[22]; a failure there, including a null data source, is only logged,
			// and the row deletion below still runs.
			if (data.getDataSource().equals(
							strs[22])) {
				execute(
						strs[83] + data.getViewName());
			}
		} catch (Exception e) {
			Log.error(new Exception(
					strs[90], e));
		}
		// The view ID is bound twice because the statement has two placeholders.
		update(
				strs[36], new Object[] { data.getViewID(), data.getViewID() });
	}

	public boolean validate(Integer viewID, String validateItem, String value) {
		// validateItem is formatted into the SQL text, so it must be a column name, while value
		// and viewID are bound; true means the count was zero.
		Integer ret = queryForObject(
				String.format(
						strs[54],
						validateItem), new Object[] { value, viewID }, Integer.class);
		return ret == 0;
	}

	public Dataview loadDataview(Integer viewID) {
		List<Dataview> list = query(
				strs[17],
				new Object[] { viewID }, new BeanPropertyRowMapper(Dataview.class));
		// Returns null instead of throwing when no row matches; BeanPropertyRowMapper fills the
		// Dataview properties whose names match column labels.
		if (list == null || list.isEmpty()) return null;
		return list.get(0);
	}

	public void createView(String sql) {
		execute(sql);
	}

	/**
	 * rollbackFor Exception makes checked exceptions roll back as well, so field rows are not left
	 * half rewritten.
	 */
	@Transactional(rollbackFor = { Exception.class })
	public void readFields(Dataview dataview, String viewName) {
		StringBuilder sql = new StringBuilder(strs[14]);

		// shared state flag kept by DataviewManager; steers the branches below
		CommonDao[] guard = DataviewManager.getDaos();

		Integer viewID = dataview.getViewID();
		// Runs first, keyed only by view ID, before any column metadata is read.
		update(sql.toString(), new Object[] { viewID });
		readColumns: {
			// For the strs[22] data source, one statement fills field rows, binding the view ID
			// and the view name twice; with a non-null guard the metadata loop is then skipped.
			if (dataview.getDataSource().equals(strs[22])) {
				sql.setLength(0);
				sql.append(
						strs[26]).append(
						strs[92]).append(
						strs[57]).append(
						strs[33]).append(
						strs[34]).append(
						strs[85]).append(
						strs[30]).append(
						strs[70]).append(
						strs[40]).append(
						strs[107]).append(
						strs[21]).append(
						strs[35]).append(
						strs[76]).append(
						strs[100]).append(
						strs[13]).append(
						strs[44]).append(
						strs[12]);

				update(sql.toString(), new Object[] { viewID, viewName, viewName });
				if (guard != null) {
					break readColumns;
				}
			}

			// Otherwise the view SQL runs on its own data source and only the metadata is used;
			// each upper-cased column label is counted among the view's field rows.
			SqlRowSetMetaData md = sqlUtils.queryForRowset(dataview.getViewSQL(), dataview.getDataSource()).getMetaData();

			int count = md.getColumnCount();
			for (int i = 1; i <= count; i++) {
				String fieldName = md.getColumnLabel(i).toUpperCase();

				int c = queryForObject(
						strs[73], Integer.class, new Object[] {
								viewID, fieldName }).intValue();
				int dataType = SqlUtils.SQLTypesToOracleType(md
						.getColumnType(i));
				// A new column is inserted with its 1-based position i; an existing one only has
				// its type, converted by SQLTypesToOracleType, updated.
				if (c == 0) {
					update(
							strs[45], new Object[] {
									viewID, dataview.getViewName(),
									fieldName, Integer.valueOf(dataType),
									Integer.valueOf(i) });
					if (guard == null)
						update(
								strs[62], new Object[] {
										Integer.valueOf(dataType),
										viewID, fieldName });
				} else {
					update(
							strs[62], new Object[] {
									Integer.valueOf(dataType),
									viewID, fieldName });
				}
				if (guard == null) {
					break;
				}
			}
		}

		sql.setLength(0);
		sql.append(
				strs[59]);

		// Runs for every data source once the column pass is done.
		update(sql.toString(), new Object[] { viewID });

		if (dataview.getDataSource().equals(
						strs[22]))
			updateHumanListField(viewID);
		// When flagCode() returns 0, a one-element array is stored in DataviewManager, so later
		// calls see a non-null guard.
		if (CommonDao.flagCode() == 0) {
			DataviewManager.setDaos(new CommonDao[1]);
		}
	}

	/**
	 * Three statements run in order, each keyed by view ID, the last binding it twice; the first
	 * two share every fragment except their head and one middle part.
	 */
	private void updateHumanListField(Integer viewID) {
		StringBuilder sql = new StringBuilder();
		sql.append(
				strs[28]).append(
				strs[74]).append(
				strs[77]).append(
				strs[101]).append(
				strs[32]).append(
				strs[71]);

		update(sql.toString(), new Object[] { viewID });

		sql.setLength(0);
		sql.append(
				strs[88]).append(
				strs[74]).append(
				strs[77]).append(
				strs[101]).append(
				strs[6]).append(
				strs[71]);

		update(sql.toString(), new Object[] { viewID });

		sql.setLength(0);
		sql.append(
				strs[94]).append(
				strs[27]).append(
				strs[56]).append(
				strs[87]).append(
				strs[63]).append(
				strs[41]).append(
				strs[74]).append(
				strs[61]).append(
				strs[11]).append(
				strs[37]).append(
				strs[2]).append(
				strs[79]).append(
				strs[31]);

		update(sql.toString(), new Object[] { viewID, viewID });
	}

	public List<ListField> getListFields(Integer viewID) {
		return getAllFieldsOfView(viewID, true);
	}

	public List<ListField> getAllFieldsOfView(Integer viewID) {
		return getAllFieldsOfView(viewID, false);
	}

	/**
	 * The list variant differs only by inserting strs[64] between the base query and the strs[9]
	 * tail.
	 */
	private List<ListField> getAllFieldsOfView(Integer viewID,
			boolean isListFlagUsed) {
		StringBuilder sql = new StringBuilder();
		sql.append(
				strs[18]).append(
				strs[69]);

		if (isListFlagUsed) {
			sql.append(
					strs[64]);
		}

		sql.append(
				strs[9]);

		return query(sql.toString(), new Object[] { viewID },
				new BeanPropertyRowMapper(ListField.class));
	}

	public List<ListField> getPreviewMeta(Integer viewID) {
		return query(
				strs[53],
				new Object[] { viewID }, new BeanPropertyRowMapper(ListField.class));
	}

	public void updateListFieldInfo(ListField data) {
		CommonDao[] guard = DataviewManager.getDaos();
		StringBuilder sql = new StringBuilder();
		// getIsTitle and getGroupField are unboxed, so both must be non-null; a title field first
		// runs the view-wide strs[16] statement.
		if (data.getIsTitle().intValue() == 1) {
			update(
					strs[16],
					new Object[] { data.getViewID() });
		}
		sql.append(
				strs[25]).append(
				strs[103]).append(
				strs[67]).append(
				strs[5]).append(
				strs[99]).append(
				strs[82]).append(
				strs[10]).append(
				strs[66]).append(
				strs[50]).append(
				strs[97]).append(
				strs[43]).append(
				strs[93]).append(
				strs[108]).append(
				strs[109]).append(
				strs[91]).append(
				strs[84]);

		getNamedJdbcTemplate().update(sql.toString(), new BeanPropertySqlParameterSource(data));

		if (data.getGroupField().intValue() == 0) {
			sql.setLength(0);
			sql.append(
					strs[78]).append(
					strs[75]);

			update(
					sql.toString(),
					new Object[] { data.getViewID(),
							data.getFieldName() });
		}
		// With a null guard each call raises the shared CommonDao state counter by one.
		if (guard == null) {
			int counter = CommonDao.getState();
			counter++;
			CommonDao.setState(counter);
		}
	}

	public List<Map<String, Object>> getDatalist(Dataview data, Integer partID,
			Integer rows) throws Exception {
		CommonDao[] guard = DataviewManager.getDaos();
		List fields = getPreviewMeta(data.getViewID());

		List<Map<String, Object>> list = null;

		// For the strs[22] data source a select list is built from the preview fields and run on
		// the view object; any other source goes through Pagination with page 1 and rows.
		if (data.getDataSource().equals(strs[22])) {
			String viewFields = strs[4];
			for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
				ListField field = (ListField) iterator.next();
				appendField: {
					// Fields with data type 6 are wrapped using strs[58] and strs[86]; the rest
					// are appended by name.
					if (field.getDataType().intValue() == 6) {
						viewFields = viewFields + strs[58] +
								field.getFieldName() +
								strs[86] +
								field.getFieldName() + "";
						if (guard != null) {
							break appendField;
						}
					}
					viewFields = viewFields + " " + field.getFieldName() + "";
				}

				if (guard == null) {
					break;
				}
			}

			viewFields = viewFields.substring(0, viewFields.length() - 1);

			String viewName = data.getDBView(partID, null);
			// The view name fills the %s in the assembled text, and rows is appended as literal
			// text after strs[49].
			list = queryForList(String.format(viewFields +
							strs[49] + rows, viewName));
		} else {
			// config maps the view's data source name to a DataSource; a fresh JdbcTemplate is
			// built on each call.
			JdbcTemplate jdbctemplate = new JdbcTemplate(this.config.getDataSource(data
					.getDataSource()));

			Pagination pagination = new Pagination(data.getViewSQL(), 1, rows
					.intValue(), jdbctemplate);
			pagination.execute();
			list = pagination.getResultList();
		}

		return list;
	}

	public void addViewGroup(DataViewGroup bean) {
		getNamedJdbcTemplate().update(
				strs[72], new BeanPropertySqlParameterSource(bean));
	}

	public void updateDataViewGroupInfo(DataViewGroup data) {
		getNamedJdbcTemplate().update(
				strs[52], new BeanPropertySqlParameterSource(data));
	}

	public void delViewGroup(Integer groupID, String views) {
		CommonDao[] guard = DataviewManager.getDaos();
		try {
			// An empty views string skips the per-view statements; failures there are logged at
			// info level and the final update still runs, with groupID bound three times.
			if (!views.isEmpty()) {
				String[] viewItems = views.substring(0, views.length() - 1)
						.split("");
				for (String view : viewItems) {
					execute(strs[83] + view);
					if (guard == null) {
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.info(
					strs[51] + e.getMessage());
		}
		update(strs[102],
				new Object[] { groupID, groupID, groupID });
	}

	public boolean validateDataViewGroupName(Integer groupID,
			String validateItem, String value) {
		Integer ret = queryForObject(
				String.format(strs[15],
						validateItem), new Object[] { value, groupID }, Integer.class);
		return ret == 0;
	}

	public void saveFilter(String filter, Integer viewID) {
		update(strs[47],
				new Object[] { filter, viewID });
	}

	public void updateQueryField(int viewID, String fieldName, String readonly,
			String list, String func1, String param1, String func1Body,
			String func2, String param2, String func2Body, String contralName,
			String contralPos) {
		// The ten settings are bound first and viewID and fieldName last, so the statement's
		// placeholders must follow that order.
		update(strs[24],
				new Object[] { readonly, list, func1, param1,
						func1Body, func2, param2, func2Body, contralName,
						contralPos, Integer.valueOf(viewID),
						fieldName });
	}

	public void copyDataView(int viewID, int groupID) {
		// Two IDs are requested from getAvaiableID before the source row is read, so an unknown
		// viewID still returns after they are taken.
		int newID = getAvaiableID(
				strs[105],
				strs[23],
				Integer.valueOf(100));
		CommonDao[] guard = DataviewManager.getDaos();
		int newFieldID = getAvaiableID(
				strs[105],
				strs[42],
				Integer.valueOf(100));

		List list = queryForList(strs[8],
				new Object[] { Integer.valueOf(viewID) });
		if (list == null || list.isEmpty())
			return;
		// The source row map is edited in place into the copy: for new ID 205 the strs[104] entry
		// becomes strs[3] followed by 205, strs[0] is appended to the strs[96] value, and groupID
		// and the field ID are set.
		Map source = (Map) list.get(0);
		source.put(strs[106], Integer.valueOf(newID));
		source.put(strs[104],
				strs[3] + newID);
		source.put(
				strs[96],
				source.get(
						strs[96])
						+ strs[0]);

		source.put(strs[80], Integer.valueOf(groupID));
		source.put(strs[20],
				Integer.valueOf(newFieldID));

		insert(strs[46], source,
				strs[68]);

		update(strs[89],
				new Object[] { Integer.valueOf(newID),
						strs[3] + newID,
						Integer.valueOf(viewID) });

		// Optional parts strs[81] and strs[38] are included only when the flags under strs[48] and
		// strs[65] equal 1, a missing flag counting as 0, followed by the stored text under
		// strs[7].
		String sql = strs[60]
				+ newID
				+ strs[19]
				+ (ValueUtils.getInt(source, strs[48], 0) == 1 ? strs[81] : "")

						+ (ValueUtils.getInt(source, strs[65], 0) == 1 ? strs[38] : "")

						+ source.get(strs[7]);

		// toString is called on the map value, so a missing alias entry throws here.
		String dbAlias = source.get(strs[29])
				.toString();
		if (strs[22].equals(dbAlias)) {
			execute(sql);
			if (guard != null) {
				return;
			}

		}

		this.sqlUtils.execute(sql, dbAlias);
	}

	/**
	 * Package-level accessor for the lobHandler field that this class inherits.
	 */
	static LobHandler lobHandlerOf(DataviewDao dao) {
		return dao.lobHandler;
	}

	/**
	 * 视图的全部字段信息（字段选择用）
	 */
	public List<Map<String, Object>> getViewFieldSelectInfo(Integer viewID) {
		// Same base query and tail as the full field list, but returning raw column maps instead
		// of ListField beans.
		return queryForList(strs[18] + strs[69] + strs[9], new Object[] { viewID });
	}

	/**
	 * 校验过滤条件：在视图表达式求值后执行一次计数查询，语法或对象错误时抛出异常
	 */
	public void validateFilter(String dbView) {
		// The count is ignored; dbView is concatenated as is, so it must already form a valid
		// table expression.
		queryForObject("SELECT COUNT(*) FROM " + dbView, Integer.class);
	}

	public DataViewGroup loadViewGroup(int groupID) {
		List<DataViewGroup> list = query("SELECT groupID, groupName, groupDesc, parentID, dispOrder FROM tbDataViewGroup WHERE groupID = ?",
				new Object[] { groupID }, new BeanPropertyRowMapper<DataViewGroup>(DataViewGroup.class));
		// Returns null when no group has that ID.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Integer> getSubGroupIDs(int groupID) {
		// Ordered by display order with ID as the tie-break, so siblings come back in a stable
		// sequence.
		return queryForList("SELECT groupID FROM tbDataViewGroup WHERE parentID = ? ORDER BY dispOrder, groupID",
				Integer.class, new Object[] { groupID });
	}

	public List<Integer> getViewIDsOfGroup(int groupID) {
		return queryForList("SELECT viewID FROM tbDataView WHERE groupID = ? ORDER BY dispOrder, viewID",
				Integer.class, new Object[] { groupID });
	}

	public void moveDataView(int viewID, int groupID) {
		update("UPDATE tbDataView SET groupID = ? WHERE viewID = ?", new Object[] { groupID, viewID });
	}

	public void moveViewGroup(int groupID, int parentID) {
		// Only the parent link changes; subgroups and views keep pointing at this group, so they
		// move with it.
		update("UPDATE tbDataViewGroup SET parentID = ? WHERE groupID = ?", new Object[] { parentID, groupID });
	}
}
