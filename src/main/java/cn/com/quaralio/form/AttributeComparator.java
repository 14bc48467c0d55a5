/*
 * Sorts TreeNodes in ascending order of one integer attribute, which is read from each node and
 * converted with ValueUtils.getInt.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;

import java.util.Comparator;

class AttributeComparator implements Comparator<TreeNode> {
	final private static String attrKey = "";

	final FormDao dao;
	
	AttributeComparator(FormDao dao) {
		this.dao = dao;
	}

	public int compare(TreeNode o1, TreeNode o2) {
		return ValueUtils.getInt(o1.getAttribute(attrKey)) - ValueUtils.getInt(o2.getAttribute(attrKey));
	}
}
