/*
 * Turns a result set into a forest of TreeNode objects for Spring query methods. Rows must arrive
 * in depth-first order, with the id in column 1, the text in column 2 and the level in column 4.
 * Column 5, when present, gives a type that sets the icon and open state, and column 6 can give a
 * checked flag. A stack of ancestors links each row to its parent. When sync is set, each root is
 * passed to the DAO's syncNode after all rows are read.
 */
package cn.com.quaralio.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class TreeNodeExtractor implements ResultSetExtractor<List<TreeNode>> {

	private static final String[] VARS;
	final boolean sync;
	final CommonDao dao;
	final String expandTypes;
	final String[] params;

	TreeNodeExtractor(CommonDao dao, String expandTypes, String[] params,
			boolean sync) {
		this.dao = dao;
		this.expandTypes = expandTypes;
		this.params = params;
		this.sync = sync;
	}

	public List<TreeNode> extractData(ResultSet rs) throws SQLException,
			DataAccessException {
		List<String> types;
		if (!StringUtils.isEmpty(expandTypes)) {
			// Splitting on the empty string yields one entry per character. Each character of
			// expandTypes is therefore a separate type code, and only single-character types can
			// match.
			types = Arrays.asList(expandTypes.split(""));
		} else
			types = new ArrayList<String>();
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		Stack<TreeNode> parentNodes = new Stack<TreeNode>();
		int colCount = rs.getMetaData().getColumnCount();
		// Checkbox values are read only when a sixth column exists and its label equals VARS[4],
		// ignoring case.
		boolean extracted = colCount >= 6 ? VARS[4]
				.equalsIgnoreCase(rs.getMetaData().getColumnLabel(6))
				: false;
		int lastLevel = 0;
		while (rs.next()) {
			TreeNode node = new TreeNode();
			node.setId(rs.getString(1));
			node.setText(rs.getString(2));
			if (parentNodes.size() == 0) {
				parentNodes.push(node);
			}
			node.setChildren(new ArrayList<TreeNode>());
			int level = rs.getInt(4);
			node.setLevel(level);
			// Level 1 rows become roots directly and skip the stack unwinding.
			if (level == 1) {
				nodes.add(node);
			} else {
				// walk back up until the top of the stack is the direct parent
				while (level - lastLevel != 1) {
					// Trace for levels 1, 2, 3, 2: before the last row lastLevel is 3, so n3 and
					// n2 are popped while lastLevel drops to 1, leaving n1 on top as the parent.
					// Each row's level may exceed the previous row's level by at most one.
					parentNodes.pop();
					lastLevel--;
				}
				parentNodes.peek().getChildren().add(node);
			}
			parentNodes.push(node);
			Map<String, String> attrs = new HashMap<String, String>();
			if (colCount >= 5) {
				String type = rs.getString(5);
				attrs.put(VARS[2], type);
				node.setIconCls(VARS[3] + type);
				// Nodes whose type is listed in expandTypes, and all roots, get state VARS[0];
				// every other node gets VARS[1].
				if (types.contains(type) || level == 1) {
					node.setState(VARS[0]);
				} else {
					node.setState(VARS[1]);
				}
			}
			if (extracted) {
				node.setChecked(rs.getInt(6) == 1);
			}
			node.setAttributes(attrs);
			// When params are given, they pick the attribute columns by label. Otherwise every
			// column from 7 onward is copied under its column name.
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					attrs.put(params[i], rs.getString(params[i]));
				}
			} else {
				for (int i = 7; i <= colCount; i++) {
					attrs.put(rs.getMetaData().getColumnName(i),
							rs.getString(i));
				}
			}
			lastLevel = level;
		}
		// Syncing runs only once the whole tree is built, once per root node.
		if (sync) {
			for (TreeNode node : nodes) {
				dao.syncNode(node);
			}
		}
		return nodes;
	}

	static {
		String[] strings = new String[5];
		int count = decode("", 4, 109, strings, 0);
		decode("", 5, 8, strings, count);
		VARS = strings;
	}

	// Each entry is XOR-encoded; every entry after the first is preceded
	// by a char holding its length.
	private static int decode(String data, int length, int seed,
			String[] out, int count) {
		int[] keys = { 125, 38, 102, 101, 24, 13, 64 };
		int pos = 0;
		while (true) {
			char[] c = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < c.length; i++) {
				c[i] = (char) (c[i] ^ (seed ^ keys[i % 7]));
			}
			out[count++] = new String(c).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos++);
		}
	}
}
