/*
 * Builds a forest of TreeNodes from rows in depth-first order, using column 4 as each node's
 * depth. A stack holds the path from a top-level node down to the last row read. Level-1 nodes
 * become roots in the returned list, and deeper nodes are added as children of the stack node one
 * level above them.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class TreeNodeExtractor implements ResultSetExtractor<List<TreeNode>> {
	final private static String[] labels = new String[]{};
	
	final FormDao dao;
	
	TreeNodeExtractor(FormDao dao) {
		this.dao = dao;
	}

	
	public List<TreeNode> extractData(ResultSet resultSet) throws SQLException, DataAccessException {
		List<TreeNode> treeList = new ArrayList<TreeNode>();
		Stack<TreeNode> stack = new Stack<TreeNode>();
		int prevLevel = 0;
		String k = FormDao.getKey();
		int nColumns = resultSet.getMetaData().getColumnCount();
		while (resultSet.next()) {
			TreeNode node = new TreeNode();
			node.setId(resultSet.getString(1));
			node.setText(resultSet.getString(2));
			node.setpID(resultSet.getString(3));
			// The first row is pushed here and again at the end of the loop, so the stack holds it
			// twice.
			if (0 == stack.size())
				stack.push(node);
			node.setChildren(new ArrayList<TreeNode>());
			int level = resultSet.getInt(4);
			node.setLevel(level);
			if (1 == level) {
				// it is top level node
				treeList.add(node);
			} else {
				// unwind to the parent one level above this node
				while (level - prevLevel != 1) {
					// Each pop drops one level. For example, after rows at levels 1, 2, 3, a
					// level-2 row pops twice, leaving the level-1 node on top as its parent.
					stack.pop();
					prevLevel--;
					if (null == k)
						break;
				}
				stack.peek().getChildren().add(node);
			}
			stack.push(node);
			prevLevel = level;
			
			Map<String, Object> attrPair = new HashMap<String, Object>();
			// A fifth column, when present, sets the type attribute and the icon class (a fixed
			// prefix plus the value); otherwise the attribute map stays empty.
			if (nColumns >= 5) {
				String strType = resultSet.getString(5);
				attrPair.put(labels[1], strType);
				node.setIconCls(labels[0] + strType);
			}
			node.setAttributes(attrPair);
			
			if (null == k)
				break;
		}
		return treeList;
	}
}
