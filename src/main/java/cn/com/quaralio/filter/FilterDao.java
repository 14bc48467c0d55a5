/*
 * Data access for filters: handler lists per activity definition, the rule detail tree of a
 * filter, candidate tables and fields, view columns and comparison operators, plus writes for
 * detail rows and filter SQL. Detail rows are written by position, with columns in DETAIL_FIELDS
 * order followed by nodeID. Rule trees are rebuilt in memory from flat rows linked by parentID.
 * updateDetails and updateFilter return affected row counts for the caller to act on.
 */
package cn.com.quaralio.filter;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Repository;

/**
 * 过滤器：处理器、规则明细、比较符及可选表字段的数据访问
 */
@Repository
public class FilterDao extends CommonDao {

	/** 规则明细的字段，顺序与FilterManager.saveFilterSql组织的行一致，最后为主键nodeID */
	private static final String[] DETAIL_FIELDS = { "logicalID", "detailTypeID", "sheetID", "fieldTypeID", "fieldID",
			"fieldName", "comparisonID", "filterString", "secSheetID", "secFieldTypeID", "secFieldID", "secFieldName",
			"parentID", "dispOrder", "bizID", "tableType", "filterID" };

	/**
	 * 活动定义的处理器列表
	 */
	public List<TreeNode> getHandlerList(int actDefID) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		for (Map<String, Object> row : queryForList("SELECT handlerID, handlerName, handlerDesc, actDefID, filterID"
				+ " FROM tbFilterHandler WHERE actDefID = ? ORDER BY handlerID", new Object[] { actDefID })) {
			// Each handler becomes a leaf whose attributes are the raw query row, so handlerDesc,
			// actDefID and filterID stay available on the node.
			TreeNode node = new TreeNode();
			node.setId(String.valueOf(row.get("handlerID")));
			node.setText((String) row.get("handlerName"));
			node.setAttributes(row);
			node.setChildren(new ArrayList<TreeNode>());
			node.setLeaf(true);
			list.add(node);
		}
		return list;
	}

	/**
	 * 过滤器的规则明细树，按parentID挂接，节点属性为明细各字段
	 */
	public List<TreeNode> getFilterList(Integer filterID) {
		// A first pass creates one node per row keyed by nodeID text and a second pass links them,
		// so a child may come before its parent in dispOrder.
		List<Map<String, Object>> rows = queryForList("SELECT * FROM tbFilterDetail WHERE filterID = ? ORDER BY dispOrder, nodeID",
				new Object[] { filterID });
		Map<String, TreeNode> nodes = new LinkedHashMap<String, TreeNode>();
		for (Map<String, Object> row : rows) {
			TreeNode node = new TreeNode();
			node.setId(String.valueOf(row.get("nodeID")));
			node.setText((String) row.get("fieldName"));
			node.setAttributes(row);
			node.setChildren(new ArrayList<TreeNode>());
			nodes.put(node.getId(), node);
		}
		List<TreeNode> roots = new ArrayList<TreeNode>();
		for (Map<String, Object> row : rows) {
			TreeNode node = nodes.get(String.valueOf(row.get("nodeID")));
			// A parentID that matches no node of this filter, including null which String.valueOf
			// turns into the text null, or one equal to the node's own ID, makes the node a root;
			// roots and children keep the query's dispOrder, nodeID order.
			TreeNode parent = nodes.get(String.valueOf(row.get("parentID")));
			if (parent != null && parent != node) {
				parent.getChildren().add(node);
			} else {
				roots.add(node);
			}
		}
		return roots;
	}

	/**
	 * 业务的可选数据表
	 */
	public List<Map<String, Object>> getAllTable(Integer bizID) {
		return queryForList("SELECT tableID, tableName, tableNameCN FROM tbTableDef WHERE bizID = ? ORDER BY tableID",
				new Object[] { bizID });
	}

	/**
	 * 数据表的字段
	 */
	public List<Map<String, Object>> getAllField(Integer tableID) {
		return queryForList("SELECT fieldID, fieldName, fieldNameCN, dataType FROM tbFieldDef WHERE tableID = ? ORDER BY dispOrder, fieldID",
				new Object[] { tableID });
	}

	/**
	 * 数据视图的字段，取自视图的元数据
	 */
	public List<Map<String, Object>> getAllViewField(String viewName) {
		SqlRowSetMetaData md = getMetaData(viewName);
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		// JDBC column indexes start at 1, and fieldID is just that position, so it follows the
		// view's column order.
		for (int i = 1; i <= md.getColumnCount(); i++) {
			Map<String, Object> field = new HashMap<String, Object>();
			field.put("fieldID", i);
			// fieldName is the column label in upper case and dataType the java.sql.Types code of
			// the column.
			field.put("fieldName", md.getColumnLabel(i).toUpperCase());
			field.put("dataType", md.getColumnType(i));
			fields.add(field);
		}
		return fields;
	}

	/**
	 * 比较符列表
	 */
	public List<Map<String, Object>> getComparisons() {
		return queryForList("SELECT comparisonID, comparisonName, comparisonSymbol FROM tbFilterComparison ORDER BY dispOrder, comparisonID");
	}

	/**
	 * 过滤器的一条规则明细
	 */
	public Map<String, Object> getDetailForm(Integer filterID, Integer nodeID) {
		List<Map<String, Object>> list = queryForList("SELECT * FROM tbFilterDetail WHERE filterID = ? AND nodeID = ?",
				new Object[] { filterID, nodeID });
		// Returns an empty map, never null, when the node is missing; if several rows match only
		// the first is used.
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	/**
	 * 按主键更新一条规则明细
	 * @return 更新的行数，0表示明细尚不存在
	 */
	public int updateDetails(List<Object> row) {
		// Builds SET logicalID = ?, ..., filterID = ? WHERE nodeID = ?, so row must hold the
		// seventeen DETAIL_FIELDS values in that order followed by nodeID, eighteen values in all.
		return update("UPDATE tbFilterDetail SET " + StringUtils.join(DETAIL_FIELDS, " = ?, ") + " = ? WHERE nodeID = ?",
				row.toArray());
	}

	/**
	 * 新增一条规则明细
	 */
	public void insertDetails(List<Object> row) {
		// Same eighteen-value layout as updateDetails: repeat emits seventeen "?, " and the final
		// ? takes nodeID.
		update("INSERT INTO tbFilterDetail (" + StringUtils.join(DETAIL_FIELDS, ", ") + ", nodeID) VALUES ("
				+ StringUtils.repeat("?, ", DETAIL_FIELDS.length) + "?)", row.toArray());
	}

	/**
	 * 删除过滤器中不在保存列表里的旧规则明细
	 * @param nodeIDs 保存后保留的明细ID
	 */
	public void deleteNodes(Object[] nodeIDs) {
		// With no kept IDs nothing is deleted, since there is no node from which to find the
		// filter.
		if (nodeIDs == null || nodeIDs.length == 0) {
			return;
		}
		// The first kept ID is bound twice, once to find the filter it belongs to and again inside
		// the NOT IN list; kept IDs 5 and 9 bind 5, 5, 9.
		List<Object> args = new ArrayList<Object>();
		args.add(nodeIDs[0]);
		args.addAll(Arrays.asList(nodeIDs));
		update("DELETE FROM tbFilterDetail WHERE filterID = (SELECT filterID FROM tbFilterDetail WHERE nodeID = ?)"
				+ " AND nodeID NOT IN (" + StringUtils.repeat("?", ", ", nodeIDs.length) + ")", args.toArray());
	}

	/**
	 * 更新过滤器的SQL及提示信息
	 * @return 更新的行数，0表示过滤器SQL尚不存在
	 */
	public int updateFilter(Integer filterID, String sql, String infoTrue, String infoFalse) {
		return update("UPDATE tbFilterSql SET filterSql = ?, infoTrue = ?, infoFalse = ? WHERE filterID = ?",
				new Object[] { sql, infoTrue, infoFalse, filterID });
	}

	/**
	 * 取消编辑：过滤器未保存过SQL时，丢弃编辑中留下的规则明细
	 */
	public void cancelFromEditFilter(int filterID) {
		// filterID is bound twice, for the delete and for the existence check; once a tbFilterSql
		// row exists for the filter nothing is removed.
		update("DELETE FROM tbFilterDetail WHERE filterID = ? AND NOT EXISTS (SELECT 1 FROM tbFilterSql WHERE filterID = ?)",
				new Object[] { filterID, filterID });
	}
}
