/*
 * Turns query rows into TreeNode objects. Each row read gives a node id and display text from two
 * columns, plus a one-entry attribute map, while the icon class is a constant shared by every
 * node. All column names and keys come from the strings table that the static block fills before
 * any call.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$12 implements ResultSetExtractor<List<TreeNode>> {
	AdminManager$12(AdminManager jdbcdao) {
		this.adminManager = jdbcdao;
	}

	public List<TreeNode> extractData(ResultSet resultset)
			throws SQLException, DataAccessException {
		String flag = AdminManager.getFlag();
		List<TreeNode> treeList = new ArrayList<TreeNode>();
		// When AdminManager.getFlag() returns null the loop ends after the first row, so the list
		// holds at most one node; otherwise rows are read until next() returns false, and an empty
		// result gives an empty list.
		do {
			if (!resultset.next())
				break;
			TreeNode node = new TreeNode();
			node.setId(resultset.getString(strings[4]));
			node.setText(resultset.getString(strings[2]));
			// The icon class is a fixed table entry, not a column value.
			node.setIconCls(strings[3]);
			Map<String, String> attributes = new HashMap<String, String>();
			// The map's key is a constant and its value is read from a separate column.
			attributes.put(strings[1], resultset.getString(strings[0]));
			node.setAttributes(attributes);
			treeList.add(node);
			if (flag == null) {
				break;
			}
		} while (true);
		return treeList;
	}

	final AdminManager adminManager;
	private static final String strings[];

	// decodes the packed string constants
	static {
		String as[] = new String[5];
		int count = 0;
		String packs[] = { "", "" };
		int firstLengths[] = { 7, 16 };
		int phaseKeys[] = { 80, 14 };
		int table[] = { 89, 58, 116, 21, 15, 126, 106 };
		for (int phase = 0; phase < packs.length; phase++) {
			String packed = packs[phase];
			int length = packed.length();
			int chunk = firstLengths[phase];
			int pos = -1;
			while (true) {
				pos++;
				// The first piece's length comes from firstLengths; after that, the char just
				// before each piece gives its length.
				char chars[] = packed.substring(pos, pos + chunk).toCharArray();
				int j = 0;
				do {
					// Each char is XORed with the phase key combined with table[j % 7], so the
					// mask repeats every seven chars.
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
