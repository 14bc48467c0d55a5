/*
 * Holds a list of query rows and, on demand, hands them with fixed column names to
 * TreeUtils.makeTree, passing null as the third argument.
 */
package cn.com.quaralio.common;

import cn.com.quaralio.util.TreeUtils;

import java.util.List;
import java.util.Map;

/**
 * 由查询结果（字段名大写）生成树：ID为节点ID，PID为父节点ID，TEXT为节点文本
 */
public class TreeBuilder {
	private final List<Map<String, Object>> rows;

	public TreeBuilder(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public List<TreeNode> buildTree() {
		return TreeUtils.makeTree(rows, new String[] { "ID", "PID", "TEXT" }, null);
	}
}
