/*
 * Builds and runs the SQL behind record lists and per-person list settings. Field, sort and group
 * settings live in tbHumanListField and tree group settings in tbHumanGroupTree. getListFields,
 * getListSql, getQueryExpr and getOrderByExpr each produce a fragment that callers combine into
 * one list query. The list SQL is a format string whose %1$s, %2$s and %3$s are filled later with
 * fields, person ID and view name. getBizStat reuses that same list SQL to count records per
 * business inside a group/business tree. Other methods are single lookups on records, activities
 * and documents.
 */
package cn.com.quaralio.record;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.datagrid.DataGridDao;
import cn.com.quaralio.dataview.bean.Dataview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 纪录数据访问：记录列表、人员列表字段及分组设置、业务统计、记录关系
 */
@Repository
public class RecordDao extends CommonDao {

	@Autowired
	private DataGridDao dataGridDao;

	/**
	 * A static flag shared by every instance and every thread, defaulting to true.
	 */
	private static boolean flag = true;

	public static void setFlag(boolean flag) {
		RecordDao.flag = flag;
	}

	public static boolean getFlag() {
		return flag;
	}

	public static boolean isFlagOff() {
		return !getFlag();
	}

	/**
	 * 保存人员的列表字段设置
	 * @param fields 逗号分隔的字段名，按显示顺序
	 */
	public void saveFieldSetting(int humanID, String fields, int listID, int viewID) {
		// Replaces all of the person's settings for this list and view, so any sort and group
		// flags are reset along with the field list.
		update("DELETE FROM tbHumanListField WHERE humanID = ? AND listID = ? AND viewID = ?", new Object[] { humanID, listID, viewID });
		if (StringUtils.isNotBlank(fields)) {
			// split drops empty tokens, so a,,b stores two fields.
			insertFields(humanID, listID, viewID, StringUtils.split(fields, ','));
		}
	}

	private void insertFields(int humanID, int listID, int viewID, String[] fieldsArr) {
		batchUpdate("INSERT INTO tbHumanListField (listID, humanID, viewID, fieldName, dispOrder) VALUES (?, ?, ?, ?, ?)",
				new RecordDaoBatchSetter(this, listID, humanID, viewID, fieldsArr));
	}

	/**
	 * 人员所配置的列表字段设置
	 */
	public List<Map<String, Object>> getFieldSetting(int humanID, int viewID, int listID) {
		// Takes viewID before listID, unlike getHumanListField, so callers must watch the argument
		// order.
		return queryForList("SELECT fieldName, dispOrder, sortFlag, groupFlag FROM tbHumanListField"
				+ " WHERE humanID = ? AND viewID = ? AND listID = ? ORDER BY dispOrder", new Object[] { humanID, viewID, listID });
	}

	/**
	 * 人员配置的列表字段
	 */
	public List<Map<String, Object>> getHumanListField(int humanID, int listID, int viewID) {
		return queryForList("SELECT fieldName, dispOrder, sortFlag FROM tbHumanListField"
				+ " WHERE humanID = ? AND listID = ? AND viewID = ? ORDER BY dispOrder", new Object[] { humanID, listID, viewID });
	}

	/**
	 * 视图默认的列表字段
	 */
	public List<Map<String, Object>> getHumanListField(int viewID) {
		return dataGridDao.getListFieldList(viewID);
	}

	/**
	 * 以视图默认列表字段作为人员的设置保存
	 */
	public void saveHumanDefaultField(int humanID, int listID, int viewID) {
		List<String> fields = new ArrayList<String>();
		// Inserts without deleting first, so it expects that the person has no rows yet for this
		// list and view.
		for (Map<String, Object> field : getHumanListField(viewID)) {
			fields.add(String.valueOf(field.get("fieldName")));
		}
		if (!fields.isEmpty()) {
			insertFields(humanID, listID, viewID, fields.toArray(new String[fields.size()]));
		}
	}

	/**
	 * 列表查询的字段：人员的设置，没有时为视图默认字段；带记录信息的视图另加记录ID
	 */
	public List<String> getListFields(Integer humanID, Integer listID, Dataview dataview) {
		List<Map<String, Object>> fields = getHumanListField(humanID, listID, dataview.getViewID());
		// An empty personal setting falls back to the view's default fields.
		if (fields.isEmpty()) {
			fields = getHumanListField(dataview.getViewID());
		}
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> field : fields) {
			names.add("v." + field.get("fieldName"));
		}
		// For example, personal fields title,state give [v.title, v.state, v.recID] when the view
		// carries record info.
		if (dataview.getWithRecInfo() == 1 && !names.contains("v.recID")) {
			names.add("v.recID");
		}
		return names;
	}

	/**
	 * 记录列表SQL格式串，依次填入查询字段、人员ID和视图名；带记录信息时含应用ID参数
	 * @param listID 为1时为人员的待办记录
	 */
	public String getListSql(Integer listID, Integer simpleBizID, String owningBizSql, Dataview dataview,
			Integer queryBoxType, Integer humanID) {
		if (dataview.getWithRecInfo() != 1) {
			// Without record info there is no appID placeholder, and %2$s is unused.
			return "SELECT %1$s FROM %3$s v";
		}
		StringBuilder sql = new StringBuilder("SELECT %1$s FROM %3$s v JOIN tbRecord r ON r.recID = v.recID WHERE r.appID = ?");
		// owningBizSql is appended as given and must already begin with AND, or be empty.
		sql.append(owningBizSql);
		if (simpleBizID != null && simpleBizID > 0) {
			// simpleBizID is written into the text as an int, not bound as a parameter.
			sql.append(" AND r.simpleBizID = ").append(simpleBizID.intValue());
		}
		if (listID != null && listID == 1) {
			// %2$s is later replaced by the person ID, limiting the list to records with an open
			// activity for that person.
			sql.append(" AND EXISTS (SELECT 1 FROM tbActInst a WHERE a.recID = r.recID AND a.humanID = %2$s AND a.state = 0)");
		}
		return sql.toString();
	}

	/**
	 * 查询条件，以AND开头；值中的引号和格式符已转义
	 * @param exact 为true时精确匹配，否则包含匹配
	 */
	public String getQueryExpr(String queryKey, String queryValue, Integer viewID, boolean exact) {
		// Keys made of anything other than word characters yield no condition at all, as do blank
		// keys or values.
		if (StringUtils.isBlank(queryKey) || StringUtils.isBlank(queryValue) || !queryKey.matches("\\w+")) {
			return "";
		}
		String value = "'" + formatSafe(queryValue.trim()) + "'";
		// For example, key title and value abc give " AND v.title = 'abc'", or " AND
		// INSTR(v.title, 'abc') > 0" when not exact.
		return exact ? " AND v." + queryKey + " = " + value : " AND INSTR(v." + queryKey + ", " + value + ") > 0";
	}

	/**
	 * 排序子句：指定的排序列，否则人员的列排序设置
	 */
	public String getOrderByExpr(Integer listID, Dataview dataview, Integer humanID, String sort, String order) {
		// An explicit sort column must be a word. Any order other than desc, in any case, sorts
		// ascending.
		if (StringUtils.isNotBlank(sort) && sort.matches("\\w+")) {
			return " ORDER BY v." + sort + ("desc".equalsIgnoreCase(order) ? " DESC" : " ASC");
		}
		List<String> items = new ArrayList<String>();
		for (Map<String, Object> setting : getSortSetting(humanID, listID, dataview.getViewID())) {
			// Only an Integer 2 sorts descending. A flag read back as another numeric type falls
			// to ASC.
			items.add("v." + setting.get("fieldName") + (Integer.valueOf(2).equals(setting.get("sortFlag")) ? " DESC" : " ASC"));
		}
		return items.isEmpty() ? "" : " ORDER BY " + StringUtils.join(items, ", ");
	}

	/**
	 * 给列表行加上督办标志
	 */
	public void addSupFlag(List<Map<String, Object>> list) {
		for (Map<String, Object> row : list) {
			// Runs one query per row. Rows whose recID has no record get supFlag 0.
			List<Integer> flags = queryForList("SELECT supFlag FROM tbRecord WHERE recID = ?", Integer.class, new Object[] { row.get("recID") });
			row.put("supFlag", flags.isEmpty() ? 0 : flags.get(0));
		}
	}

	/**
	 * 记录当前的活动ID（最新的活动）
	 */
	public int queryActID(int recID) {
		// Returns 0 when the record has no activity.
		return queryForObject("SELECT COALESCE(MAX(actID), 0) FROM tbActInst WHERE recID = ?", new Object[] { recID }, Integer.class);
	}

	/**
	 * 相关记录列表，可按记录名称查询，分页
	 */
	public Map<String, Object> getRelRecordList(int viewID, String viewName, int rows, int page, String queryValue,
			int srcBizID, int simpleBizID, int humanID, int appID) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The view name is joined into the SQL, so anything but a word returns an empty page
		// without querying.
		if (viewName == null || !viewName.matches("\\w+")) {
			result.put("rows", new ArrayList<Map<String, Object>>());
			result.put("total", 0);
			return result;
		}
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(" FROM ").append(viewName)
				.append(" v JOIN tbRecord r ON r.recID = v.recID WHERE r.appID = ? AND r.bizID <> ?");
		args.add(appID);
		args.add(srcBizID);
		if (simpleBizID > 0) {
			sql.append(" AND r.simpleBizID = ?");
			args.add(simpleBizID);
		}
		if (StringUtils.isNotBlank(queryValue)) {
			sql.append(" AND INSTR(r.recName, ?) > 0");
			args.add(queryValue.trim());
		}
		// The count uses only the filter arguments, before the paging bounds are added.
		int total = queryForObject("SELECT COUNT(*)" + sql, args.toArray(), Integer.class);
		// ROWNUM paging with 1-based pages: page 2 with 10 rows keeps rn from 11 to 20.
		args.add(page * rows);
		args.add((page - 1) * rows);
		result.put("rows", queryForList("SELECT * FROM (SELECT t.*, ROWNUM rn FROM (SELECT v.*" + sql
				+ " ORDER BY r.recID DESC) t WHERE ROWNUM <= ?) WHERE rn > ?", args.toArray()));
		result.put("total", total);
		return result;
	}

	/**
	 * 人员的树形分组列表
	 * @param whichTree 为unselected时取未选中的分组，否则取选中的
	 * @param matchingWord 分组名称包含的文字，可为空
	 */
	public List<Map<String, Object>> getGroupTree(int humanID, int viewID, int listID, String whichTree, String matchingWord) {
		List<Object> args = new ArrayList<Object>();
		args.add(humanID);
		args.add(viewID);
		args.add(listID);
		// Any value other than unselected, including null, selects the selected groups.
		args.add("unselected".equalsIgnoreCase(whichTree) ? 0 : 1);
		String matching = "";
		if (StringUtils.isNotEmpty(matchingWord)) {
			matching = " AND INSTR(groupName, ?) > 0";
			args.add(matchingWord);
		}
		return queryForList("SELECT groupName FROM tbHumanGroupTree WHERE humanID = ? AND viewID = ? AND listID = ? AND selected = ?"
				+ matching + " ORDER BY dispOrder", args.toArray());
	}

	/**
	 * 保存人员的树形分组设置
	 * @param unselectedGroup 逗号分隔的未选中分组
	 * @param selectedGroup 逗号分隔的选中分组
	 */
	public void saveGroupTree(int humanID, int viewID, int listID, String unselectedGroup, String selectedGroup) {
		update("DELETE FROM tbHumanGroupTree WHERE humanID = ? AND viewID = ? AND listID = ?", new Object[] { humanID, viewID, listID });
		List<Object[]> args = new ArrayList<Object[]>();
		// defaultString turns null into an empty string, which splits to an empty array.
		String[] unselected = StringUtils.split(StringUtils.defaultString(unselectedGroup), ',');
		String[] selected = StringUtils.split(StringUtils.defaultString(selectedGroup), ',');
		for (int i = 0; i < unselected.length; i++) {
			// dispOrder restarts at 1 for each of the two lists, and the selected flag keeps them
			// apart.
			args.add(new Object[] { humanID, viewID, listID, unselected[i], 0, i + 1 });
		}
		for (int i = 0; i < selected.length; i++) {
			args.add(new Object[] { humanID, viewID, listID, selected[i], 1, i + 1 });
		}
		if (!args.isEmpty()) {
			batchUpdate("INSERT INTO tbHumanGroupTree (humanID, viewID, listID, groupName, selected, dispOrder) VALUES (?, ?, ?, ?, ?, ?)", args);
		}
	}

	/**
	 * 业务树（业务分组及其下的启用业务）及各业务的记录数量
	 * @param bizId 大于0时只取该业务
	 */
	public List<TreeNode> getBizStat(int bizId, int userID, int listID, String queryKey, String queryValue,
			Dataview dataview, String recId, Integer appID, Integer simpleBizID, boolean isShowCount, Integer queryBoxType) {
		List<Object> args = new ArrayList<Object>();
		String countExpr = "NULL";
		// Only views with record info get a count, and the other business nodes carry NULL.
		if (dataview.getWithRecInfo() == 1) {
			String listSql = getListSql(listID, simpleBizID, "", dataview, queryBoxType, userID)
					+ getQueryExpr(queryKey, queryValue, dataview.getViewID(), false);
			// The list SQL is formatted with r.bizID as its only column, and each business counts
			// the rows matching its bizID.
			countExpr = "(SELECT COUNT(*) FROM (" + String.format(listSql, "r.bizID", userID, dataview.getDBView(userID, null))
					+ ") c WHERE c.bizID = b.bizID)";
			// appID binds the ? inside the count subquery, which comes before the bizID filter in
			// the text, so the argument order matches.
			args.add(appID);
		}
		String bizFilter = "";
		if (bizId > 0) {
			bizFilter = " AND b.bizID = ?";
			args.add(bizId);
		}
		// Groups are level-1 rows with ids like G5. Businesses are level-2 rows whose pid is their
		// group's id. Sorting by group, then level, puts each group just before its businesses.
		String sql = "SELECT id, text, pid, lvl, nodeType, recCount FROM ("
				+ "SELECT 'G' || groupID AS id, groupName AS text, CAST(NULL AS VARCHAR(20)) AS pid, 1 AS lvl, 'group' AS nodeType,"
				+ " CAST(NULL AS INT) AS recCount, groupID AS sortGroup, 0 AS sortLevel, dispOrder AS sortOrder FROM tbBizGroup"
				+ " UNION ALL SELECT CAST(b.bizID AS VARCHAR(20)), b.bizName, 'G' || b.groupID, 2, 'biz', " + countExpr + ","
				+ " b.groupID, 1, b.dispOrder FROM tbBiz b WHERE b.active = 1" + bizFilter + ") t ORDER BY sortGroup, sortLevel, sortOrder";
		return query(sql, args.toArray(), new RecordDaoTreeExtractor(this, isShowCount, null));
	}

	/**
	 * 给业务节点挂上其下的简单业务
	 */
	public void fillChildren(List<TreeNode> children) {
		// Each node must already have a non-null children list. The node id is used as the bizID.
		for (TreeNode node : children) {
			for (Map<String, Object> row : queryForList("SELECT simpleBizID, simpleBizName FROM tbSimpleBiz WHERE bizID = ? ORDER BY dispOrder",
					new Object[] { node.getId() })) {
				TreeNode child = new TreeNode();
				// Child ids combine both keys, so business 12 with simple business 3 gives 12_3.
				child.setId(node.getId() + "_" + row.get("simpleBizID"));
				child.setText((String) row.get("simpleBizName"));
				child.setpID(node.getId());
				child.addAttribute("simpleBizID", row.get("simpleBizID"));
				child.setChildren(new ArrayList<TreeNode>());
				child.setLeaf(true);
				node.getChildren().add(child);
			}
		}
	}

	/**
	 * 人员的列排序设置
	 */
	public List<Map<String, Object>> getSortSetting(int humanID, int listID, int viewID) {
		return queryForList("SELECT fieldName, sortFlag FROM tbHumanListField WHERE humanID = ? AND listID = ? AND viewID = ?"
				+ " AND sortFlag <> 0 ORDER BY dispOrder", new Object[] { humanID, listID, viewID });
	}

	/**
	 * 更新列排序设置
	 * @param sortFlag 0不排序，1升序，2降序
	 */
	public void updateSortFlag(int humanID, int listID, int viewID, String[] fieldName, String[] sortFlag) {
		// Clears every sort flag first, so fields missing from the arrays end up unsorted.
		update("UPDATE tbHumanListField SET sortFlag = 0 WHERE humanID = ? AND listID = ? AND viewID = ?", new Object[] { humanID, listID, viewID });
		List<Object[]> args = new ArrayList<Object[]>();
		for (int i = 0; i < fieldName.length; i++) {
			// The arrays are paired by index, so sortFlag must be at least as long as fieldName
			// and hold numeric text.
			args.add(new Object[] { Integer.valueOf(sortFlag[i]), humanID, listID, viewID, fieldName[i] });
		}
		if (!args.isEmpty()) {
			batchUpdate("UPDATE tbHumanListField SET sortFlag = ? WHERE humanID = ? AND listID = ? AND viewID = ? AND fieldName = ?", args);
		}
	}

	/**
	 * 设置活动为已读
	 */
	public int markAsRead(int actID) {
		return update("UPDATE tbActInst SET readFlag = 1 WHERE actID = ?", new Object[] { actID });
	}

	/**
	 * 记录在该部门是否有未完成的活动，有则可编辑
	 * @return 1可编辑，0不可编辑
	 */
	public int getEditable(int recID, int partID) {
		int count = queryForObject("SELECT COUNT(*) FROM tbActInst WHERE recID = ? AND partID = ? AND state = 0",
				new Object[] { recID, partID }, Integer.class);
		// Any open activity (state 0) of the record in that part makes it editable.
		return count > 0 ? 1 : 0;
	}

	/**
	 * 导航项信息
	 */
	public Map<String, Object> getNavItem(Integer itemID) {
		return queryForMap("SELECT * FROM tbNavItem WHERE navItemID = ?", new Object[] { itemID });
	}

	/**
	 * 人员设置的列表分组字段
	 */
	public List<String> getGroupFields(Integer listID, Integer humanID, Integer viewID) {
		return queryForList("SELECT fieldName FROM tbHumanListField WHERE listID = ? AND humanID = ? AND viewID = ? AND groupFlag = 1"
				+ " ORDER BY dispOrder", new Object[] { listID, humanID, viewID }, String.class);
	}

	/**
	 * 记录关系回溯：以该记录为目标的来源记录
	 */
	public List<Map<String, Object>> getRecRelBackTracking(Integer recID, Integer viewID) {
		return queryForList("SELECT r.recID, r.recName, r.bizID, rel.relDefID FROM tbRecRel rel JOIN tbRecord r ON r.recID = rel.srcRecID"
				+ " WHERE rel.dstRecID = ? AND r.viewID = ?", new Object[] { recID, viewID });
	}

	/**
	 * 记录的文档ID
	 */
	public List<Map<String, Object>> getFileIDs(Integer recID) {
		return queryForList("SELECT fileID FROM tbRecFile WHERE recID = ?", new Object[] { recID });
	}

	/**
	 * 文档对应的文档定义名称
	 */
	public List<Map<String, Object>> getDocDefNameByFileID(String fileID) {
		return queryForList("SELECT d.docDefName FROM tbRecFile f JOIN tbDocDef d ON d.docDefID = f.docDefID WHERE f.fileID = ?",
				new Object[] { fileID });
	}
}
