/*
 * Reads the first result row into a Group: its id, its name and an optional parent id, each from a
 * column named in the static block. With no row, the caller gets a new Group on which no setter
 * was called.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.Group;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$8 implements ResultSetExtractor<Group> {
	AdminManager$8(AdminManager jdbcdao) {
		this.adminManager = jdbcdao;
	}

	@Override
	public Group extractData(ResultSet resultset) throws SQLException,
			DataAccessException {
		Group group = new Group();
		if (resultset.next()) {
			group.setGroupID(resultset.getInt(strings[2]));
			group.setGroupName(resultset.getString(strings[1]));
			// The parent column is read as text so that SQL NULL can be told apart. A null leaves
			// the parent id unset, while a non-numeric value makes parseInt throw.
			String parent = resultset.getString(strings[0]);
			if (parent != null)
				group.setParentID(Integer.parseInt(parent));

		}
		return group;
	}

	final AdminManager adminManager;
	private static final String strings[];

	// decodes the packed string constants
	static {
		// Three slots filled from one packed string. The first piece is 8 chars long, and each
		// later piece's length is the char just before it.
		String as[] = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunk = 8;
		int table[] = { 122, 91, 27, 124, 25, 94, 117 };
		int pos = -1;
		while (true) {
			pos++;
			char chars[] = packed.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (82 ^ table[j % 7]));
				j++;
			} while (j < chars.length);
			as[count++] = new String(chars).intern();
			pos += chunk;
			if (pos >= length) {
				break;
			}
			chunk = packed.charAt(pos);
		}
		strings = as;
	}
}
