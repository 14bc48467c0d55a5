/*
 * Reads a query result into two structures. One is a list describing its columns, stored in the
 * caller's map under a constant key. The other is a list of rows, each a map from column name to
 * value, which is returned. Both are driven by the result set's metadata, and all keys except the
 * column names come from the static block.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$24 implements ResultSetExtractor<List<Map<String, Object>>> {
	AdminManager$24(AdminManager jdbcdao, Map m) {
		this.adminManager = jdbcdao;
		this.map = m;
	}

	public List<Map<String, Object>> extractData(ResultSet resultset)
			throws SQLException, DataAccessException {
		String flag = AdminManager.getFlag();
		List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
		ResultSetMetaData rsMetaData = resultset.getMetaData();
		int colCount = rsMetaData.getColumnCount();
		// JDBC column numbers start at 1, so i runs from 1 to colCount.
		int i = 1;
		do {
			if (i > colCount)
				break;
			// Each entry holds the column's name, label and display size under three constant
			// keys.
			Map<String, Object> column = new HashMap<String, Object>();
			column.put(strings[0], rsMetaData.getColumnName(i));
			column.put(strings[3], rsMetaData.getColumnLabel(i));
			column.put(strings[2], rsMetaData.getColumnDisplaySize(i));
			columnList.add(column);
			i++;
			// With getFlag() null, only the first column is described.
			if (flag == null)
				break;
		} while (true);
		// The column list is stored before any row is read, so it is present even when the result
		// has no rows.
		map.put(strings[1], columnList);

		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		do {
			if (!resultset.next())
				break;
			Map<String, Object> record = new HashMap<String, Object>();
			// Values are keyed by column name, so two columns with the same name leave only the
			// later value in the record.
			for (int j = 1; j <= colCount; j++) {
				record.put(rsMetaData.getColumnName(j),
						resultset.getObject(j));
				// With getFlag() null, only column 1 is copied and only the first row is kept.
				if (flag == null) {
					break;
				}
			}
			records.add(record);
			if (flag == null)
				break;
		} while (true);
		return records;
	}

	final Map map;
	final AdminManager adminManager;
	private static final String strings[];

	// decodes the packed string constants
	static {
		// Four slots; the keys above read strings[0] to strings[3], so the fill order must match.
		String as[] = new String[4];
		int count = 0;
		String packs[] = { "", "" };
		int firstLengths[] = { 5, 5 };
		int phaseKeys[] = { 96, 55 };
		int table[] = { 28, 63, 47, 68, 116, 51, 51 };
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
