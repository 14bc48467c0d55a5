/*
 * Result-set extractor that copies every row into the supplied map, using one column as the key
 * and another column's value as the entry. The two column names are decoded once in the static
 * block from a packed constant.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class ConfigurationManager$4 implements ResultSetExtractor<Object>{
	private static final String[] columnNames;

	// packed XOR-encoded chunks; every chunk after the first is preceded by its length char
	static {
		String packed = "";
		String[] decoded = new String[2];
		int count = 0;
		int index = -1;
		// Trace: index starts at -1, so the first pass reads chars 0 to 8. Index then points at
		// char 9, whose char code becomes the next length, and the next pass starts at char 10.
		int length = 9;
		while (true) {
			index++;
			decoded[count++] = decode(packed.substring(index, index + length));
			index += length;
			if (index >= packed.length()) {
				break;
			}
			length = packed.charAt(index);
		}
		columnNames = decoded;
	}


	private final ConfigurationManager configurationManager;/*synthetic field*/


	final Map result;


	public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
		boolean bool=true;
		while (bool) {
			bool=resultSet.next();
			if (!bool) {
				break;
			}
			// Rows with an equal key overwrite earlier ones, so the last row read wins.
			String string = resultSet.getString(columnNames[1]);
			Object object = resultSet.getObject(columnNames[0]);
			this.result.put(string, object);
		}
		return null;
	}

	ConfigurationManager$4(ConfigurationManager configurationManager, Map map) {
		this.configurationManager = configurationManager;
		this.result = map;
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 26;
				break;
			case 4:
				key = 65;
				break;
			case 5:
				key = 21;
				break;
			default:
				key = 8;
				break;
			}
			// XOR undoes itself, so this same routine with the same keys also produces the packed
			// form.
			chars[i] = (char) (chars[i] ^ (112 ^ key));
		}
		return new String(chars).intern();
	}
}
