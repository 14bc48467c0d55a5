/*
 * Collects an integer column, named by a constant set up in the static block, from the result rows
 * into a list.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$7 implements ResultSetExtractor<List<Integer>> {
	AdminManager$7(AdminManager jdbcdao) {
		this.adminManager = jdbcdao;
	}

	public List<Integer> extractData(ResultSet resultset) throws SQLException,
			DataAccessException {
		String flag = AdminManager.getFlag();
		List<Integer> authorIdList = new ArrayList<Integer>();
		// With getFlag() null, only the first row is added; otherwise rows are read until next()
		// is false. No rows gives an empty list.
		do {
			if (!resultset.next())
				break;
			authorIdList.add(Integer.valueOf(resultset.getInt(columnName)));
			if (flag == null)
				break;
		} while (true);
		return authorIdList;
	}

	final AdminManager adminManager;
	private static final String columnName;

	// decodes the string constant
	static {
		char chars[] = "".toCharArray();
		int table[] = { 24, 95, 89, 47, 97, 114, 113 };
		int j = 0;
		do {
			// Each char is XORed with 97 combined with table[j % 7].
			chars[j] = (char) (chars[j] ^ (97 ^ table[j % 7]));
			j++;
		} while (j < chars.length);
		columnName = new String(chars).intern();
	}
}
