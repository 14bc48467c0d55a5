/*
 * Appends one formatted line per column-description row to the shared StringBuffer. It uses a
 * MessageFormat pattern with six arguments: id, column name, label, type name, size and comment.
 * Type names and labels are rewritten by rules keyed on constants from the static block, and the
 * table name decides where the label comes from. The method always returns null, and its output is
 * the text added to sb.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$21 implements ResultSetExtractor<String> {
	AdminManager$21(AdminManager jdbcdao, String s, StringBuffer stringbuffer) {
		this.adminManager = jdbcdao;
		this.tableName = s;
		this.sb = stringbuffer;
	}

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
			// A type equal to strings[2] becomes strings[8] and stops there when getFlag() is
			// non-null; otherwise a value equal to strings[7] becomes strings[6].
			do {
				if (strings[2].equals(typeName)) {
					typeName = strings[8];
					if (flag != null)
						break;
				}
				if (!strings[7].equals(typeName))
					break;
				typeName = strings[6];
			} while (false);
			String label;
			// For table names starting with strings[0], the column name is the label and the
			// comment is kept. Otherwise the comment becomes the label and the comment argument is
			// emptied. With getFlag() null, the first branch does the same.
			if (tableName.startsWith(strings[0])) {
				label = columnName;
				if (flag == null) {
					label = comment;
					comment = "";
				}
			} else {
				label = comment;
				comment = "";
			}
			// Nulls become empty strings, since MessageFormat would print them as null.
			if (label == null)
				label = "";
			if (comment == null)
				comment = "";
			// Two specific column names get fixed labels, overriding whatever was chosen above.
			do {
				if (strings[5].equals(columnName)) {
					label = strings[3];
					if (flag != null)
						break;
				}
				if (!strings[4].equals(columnName))
					break;
				label = strings[9];
			} while (false);
			sb.append(MessageFormat.format(strings[1], new Object[] { id,
					columnName, label, typeName, size, comment }));
			// With getFlag() null, only the first row is appended.
			if (flag == null)
				break;
		} while (true);
		return null;
	}

	final String tableName;
	final StringBuffer sb;
	final AdminManager adminManager;
	private static final String strings[];

	// decodes the packed string constants
	static {
		// Ten slots; the code above reads them by index, so the fill order matters.
		String as[] = new String[10];
		int count = 0;
		String packs[] = { "", "" };
		int firstLengths[] = { 2, 7 };
		int phaseKeys[] = { 1, 22 };
		int table[] = { 73, 80, 59, 126, 24, 16, 83 };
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
