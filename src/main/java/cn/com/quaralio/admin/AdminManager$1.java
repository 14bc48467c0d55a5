package cn.com.quaralio.admin;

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

class AdminManager$1 implements ResultSetExtractor<List<TreeNode>> {
	AdminManager$1(AdminManager jdbcdao, String[] paramCodes) {
		this.adminManager = jdbcdao;
		this.params = paramCodes;
	}

	@Override
	public List<TreeNode> extractData(ResultSet rs) throws SQLException,
			DataAccessException {
		String flag = AdminManager.getFlag();
		List<TreeNode> treeList = new ArrayList<TreeNode>();
		Stack<TreeNode> stack = new Stack<TreeNode>();
		int colCount = rs.getMetaData().getColumnCount();
		int oLevel = 0, cLevel = 0;
		while (rs.next()) {
			TreeNode node = new TreeNode();
			try {
				node.setId(rs.getString(1));
				node.setText(rs.getString(2));
				node.setState(strings[2]);
				if (stack.isEmpty()) {
					stack.push(node);
				}
			} catch (SQLException e) {
				throw wrap(e);
			}
			cLevel = rs.getInt(4);
			if (cLevel == 1) {
				treeList.add(node);
			}
			if (cLevel != 1 || flag == null) {
				// unwind to the parent level, then attach as child
				while (cLevel - oLevel != 1) {
					stack.pop();
					oLevel--;
					if (flag == null) {
						break;
					}
				}
				TreeNode parent = stack.peek();
				List<TreeNode> children = parent.getChildren();
				if (children.isEmpty()) {
					parent.setState(strings[1]);
				}
				children.add(node);
			}
			stack.push(node);
			Map<String, String> attributes = new HashMap<String, String>();
			try {
				attributes.put(strings[3], rs.getString(5));
				node.setAttributes(attributes);
				node.setIconCls(strings[0] + rs.getString(5));
				boolean hasParams = params != null && params.length > 0;
				if (hasParams) {
					for (int i = 0; i < params.length; i++) {
						attributes.put(params[i], rs.getString(6 + i));
						if (flag == null) {
							break;
						}
					}
				}
				if (!hasParams || flag == null) {
					if (colCount == 6) {
						boolean checked = rs.getInt(6) == 1 ? true : false;
						node.setChecked(checked);
					}
				}
			} catch (SQLException e) {
				throw wrap(e);
			}
			oLevel = cLevel;
			if (flag == null)
				break;
		}

		if (!treeList.isEmpty()) {
			treeList.get(0).setState(strings[2]);
		}
		return treeList;
	}

	private static SQLException wrap(SQLException sqlexcept) {
		return sqlexcept;
	}

	final String params[];
	final AdminManager adminManager;
	private static final String strings[];

	// decodes the packed string constants
	static {
		String as[] = new String[4];
		int count = 0;
		String packs[] = { "", "" };
		int firstLengths[] = { 5, 4 };
		int phaseKeys[] = { 15, 37 };
		int table[] = { 99, 117, 22, 83, 37, 53, 120 };
		for (int phase = 0; phase < packs.length; phase++) {
			String packed = packs[phase];
			int length = packed.length();
			int chunk = firstLengths[phase];
			int pos = -1;
			while (true) {
				pos++;
				char chars[] = packed.substring(pos, pos + chunk).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (phaseKeys[phase] ^ table[j % 7]));
					j++;
				} while (j < chars.length);
				as[count++] = new String(chars).intern();
				pos += chunk;
				if (pos >= length) {
					break;
				}
				chunk = packed.charAt(pos);
			}
		}
		strings = as;
	}
}
