/*
 * Builds a TreeNode forest from rows ordered depth-first, where column 4 gives each row's depth
 * and level-1 rows become roots. A stack holds the current chain of ancestors, and each node is
 * attached under whichever node is on top once the stack is unwound to one level above it. The
 * type in column 5 decides a node's text, icon and attributes, and whether it is attached to its
 * parent. Afterwards some children of the first root change state. Childless roots of one type are
 * dropped, and the remaining roots of that type have their children passed to
 * RecordDao.fillChildren.
 */
package cn.com.quaralio.record;

import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class RecordDaoTreeExtractor implements ResultSetExtractor<List<TreeNode>> {
	final boolean isShowCount;
	final String[] params;
	final RecordDao recordDao;

	// Encoded string table, decoded once when the class is loaded
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[8];
		int count = unpack(decoded, 0, "", 6, 52);
		unpack(decoded, count, "", 3, 31);
		STRINGS = decoded;
	}

	/**
	 * Splits a packed string into length-prefixed segments and decodes each one into target.
	 */
	private static int unpack(String[] target, int count, String packed, int firstLength, int key) {
		int length = packed.length();
		int segmentLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[count++] = decode(packed.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos >= length) {
				return count;
			}
			segmentLength = packed.charAt(pos);
		}
	}

	/**
	 * XORs each character with the key combined with a mask chosen by position modulo 7, then
	 * interns the result.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 91;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 91;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	RecordDaoTreeExtractor(RecordDao recordDao, boolean isShowCount, String[] params) {
		this.recordDao = recordDao;
		this.isShowCount = isShowCount;
		this.params = params;
	}

	public List<TreeNode> extractData(ResultSet rs) throws SQLException, DataAccessException {
		List<TreeNode> actTypes = new ArrayList();
		boolean flag = RecordDao.getFlag();
		Stack<TreeNode> stack = new Stack();
		// Starts at 0 so that a level-1 first row differs from it by exactly one.
		int preLevel = 0;
		int i = 0;

		while (rs.next()) {
			TreeNode node = new TreeNode();
			node.setId(rs.getString(1));
			String type = rs.getString(5);

			if (STRINGS[2].equals(type) || !this.isShowCount) {
				node.setText(rs.getString(2));
			} else {
				// The count column is appended only for non-matching types when counts are
				// requested.
				node.setText(rs.getString(2) + "" + rs.getString(STRINGS[3]) + "");
				if (!flag) {
					node.setText(rs.getString(2));
				}
			}

			node.setState(STRINGS[1]);
			if (stack.isEmpty()) {
				stack.push(node);
			}

			node.setChildren(new ArrayList());
			int thisLevel = rs.getInt(4);

			i = i >= thisLevel ? i : thisLevel;

			if (thisLevel == 1) {
				actTypes.add(node);
			}

			if (thisLevel != 1 || !flag) {
				// Unwind the stack of ancestors until its top is one level above this node
				while (thisLevel - preLevel != 1) {
					stack.pop();
					--preLevel;
					if (!flag) {
						break;
					}
				}

				// For example, after rows at levels 1, 2 and 3, a level-2 row pops twice (preLevel
				// 3 to 2 to 1), leaving the level-1 node on top as its parent.
				TreeNode parent = stack.peek();

				// The parent id is set even when the node is not added to the parent's children.
				node.setpID(parent.getId());
				// A node joins its parent's children only if it is one of two types and has a
				// non-null count, or if it is the type whose text omits the count.
				if ((STRINGS[4].equals(type) || STRINGS[6].equals(type)) && rs.getString(STRINGS[3]) != null
						|| STRINGS[2].equals(type)) {
					parent.getChildren().add(node);
				}
			}

			// Every node is pushed so that deeper rows that follow can find it as their parent.
			stack.push(node);
			Map<String, String> attributes = new HashMap();

			attributes.put(STRINGS[7], rs.getString(5));
			node.setAttributes(attributes);
			node.setIconCls(STRINGS[5] + rs.getString(5));
			if (this.params != null && this.params.length > 0) {
				for (int p = 0; p < this.params.length; ++p) {
					// Extra params map to columns 6 onward, so the second param is read from
					// column 7.
					attributes.put(this.params[p], rs.getString(6 + p));
					if (!flag) {
						break;
					}
				}
			}

			preLevel = thisLevel;
			if (!flag) {
				break;
			}
		}

		TreeNode rt;
		if (!actTypes.isEmpty()) {
			Iterator children = actTypes.get(0).getChildren().iterator();

			while (children.hasNext()) {
				rt = (TreeNode) children.next();

				if (!rt.getChildren().isEmpty()) {
					// Only children of the first root that have children of their own get this
					// state instead of the default one.
					rt.setState(STRINGS[0]);
				}

				if (!flag) {
					break;
				}
			}
		}

		if (!actTypes.isEmpty()) {
			Iterator roots = actTypes.iterator();

			while (roots.hasNext()) {
				TreeNode node = (TreeNode) roots.next();

				if (node.getChildren().isEmpty() && STRINGS[2].equals(node.getAttribute(STRINGS[7]))) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// the roots list is being walked.
					roots.remove();
					if (flag) {
						continue;
					}
				}

				if (STRINGS[2].equals(node.getAttribute(STRINGS[7]))) {
					this.recordDao.fillChildren(node.getChildren());
				}

				if (!flag) {
					break;
				}
			}
		}

		return actTypes;
	}
}
