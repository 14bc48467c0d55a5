/*
 * Appends one formatted line per row to the shared StringBuffer. It passes id, column name, type
 * name, size and comment from columns 1 to 5 into a MessageFormat pattern held in a constant, and
 * returns null.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$22 implements ResultSetExtractor<String> {
	AdminManager$22(AdminManager jdbcdao, StringBuffer stringbuffer) {
		this.adminManager = jdbcdao;
		this.sb = stringbuffer;
	}

	@Override
	public String extractData(ResultSet resultset) throws SQLException,
			DataAccessException {
		String flag = AdminManager.getFlag();
		do {
			if (!resultset.next())
				break;
			int id = resultset.getInt(1);
			String columnName = resultset.getString(2);
			String typeName = resultset.getString(3);
			String size = resultset.getString(4);
			String comment = resultset.getString(5);
			// A SQL NULL comment becomes an empty string, as MessageFormat would otherwise print
			// null.
			if (comment == null)
				comment = "";
			sb.append(MessageFormat.format(pattern, new Object[] { id,
					columnName, typeName, size, comment }));
			// With getFlag() null, only the first row is appended; otherwise all rows are.
			if (flag == null)
				break;
		} while (true);
		return null;
	}

	final StringBuffer sb;
	final AdminManager adminManager;
	private static final String pattern;

	// decodes the string constant
	static {
		char chars[] = "".toCharArray();
		int table[] = { 94, 127, 111, 88, 1, 62, 18 };
		int j = 0;
		do {
			// Each char is XORed with 109 combined with table[j % 7].
			chars[j] = (char) (chars[j] ^ (109 ^ table[j % 7]));
			j++;
		} while (j < chars.length);
		pattern = new String(chars).intern();
	}
}
