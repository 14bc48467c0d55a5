/*
 * Sorts sibling TreeNodes by one integer attribute, then by numeric id when the attribute values
 * are equal.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;

import java.util.Comparator;

class ChildNodeComparator implements Comparator<TreeNode> {
	final private static String attrKey = "";

	final FormDao dao;
	
	ChildNodeComparator(FormDao dao) {
		this.dao = dao;
	}

	public int compare(TreeNode child1, TreeNode child2) {
		int ret = ValueUtils.getInt(child1.getAttribute(attrKey)) - ValueUtils.getInt(child2.getAttribute(attrKey));
		// The id tie-break is numeric: ids "3" and "10" give 3 - 10 = -7, so "3" sorts first.
		if (0 == ret) {
			ret = ValueUtils.getInt(child1.getId()) - ValueUtils.getInt(child2.getId());
		}
		return ret;
	}
}
