/*
 * Builds a forest of TreeNode objects from flat rows in two passes: the first creates a node per
 * id, the second links each node under its parent or makes it a root, and a recursive walk then
 * sets levels and leaf flags.
 */
package cn.com.quaralio.util;

import cn.com.quaralio.common.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树结构工具
 */
public class TreeUtils {

	/**
	 * 由数据行生成树
	 *
	 * @param rows   数据行，每行的全部字段作为节点属性
	 * @param fields 字段名：节点ID、父节点ID、节点文本
	 * @param rootID 根节点的父节点ID；为空时父节点ID为空或不在数据中的节点为根节点
	 * @return 根节点列表
	 */
	public static List<TreeNode> makeTree(List<Map<String, Object>> rows, String[] fields, String rootID) {
		// Insertion order is kept, so roots and children follow row order; a repeated id replaces
		// the earlier node.
		Map<String, TreeNode> nodes = new LinkedHashMap<String, TreeNode>();
		Map<String, String> parents = new HashMap<String, String>();
		for (Map<String, Object> row : rows) {
			// Ids and parent ids are compared as strings, so 1 and "1" link.
			String id = String.valueOf(row.get(fields[0]));
			Object pid = row.get(fields[1]);
			TreeNode node = new TreeNode(id, String.valueOf(row.get(fields[2])), pid == null ? null : pid.toString(), null);
			node.setAttributes(new HashMap<String, Object>(row));
			nodes.put(id, node);
			parents.put(id, node.getpID());
		}
		List<TreeNode> roots = new ArrayList<TreeNode>();
		for (Map.Entry<String, TreeNode> e : nodes.entrySet()) {
			String pid = parents.get(e.getKey());
			TreeNode parent = pid == null ? null : nodes.get(pid);
			// With rootID set, a node is a root when its parent id equals rootID; a node whose
			// parent is missing is a root either way, so with rootID "0" both pid "0" and unknown
			// pid "7" become roots.
			boolean root = rootID != null ? rootID.equals(pid) : parent == null;
			if (root || parent == null) {
				e.getValue().setLevel(1);
				roots.add(e.getValue());
			} else {
				parent.getChildren().add(e.getValue());
			}
		}
		// Nodes whose parent chain loops without reaching a root are never visited and are not
		// returned.
		for (TreeNode root : roots) {
			setLevel(root, 1);
		}
		return roots;
	}

	private static void setLevel(TreeNode node, int level) {
		node.setLevel(level);
		node.setLeaf(node.getChildren().isEmpty());
		for (TreeNode child : node.getChildren()) {
			setLevel(child, level + 1);
		}
	}
}
