/*
 * Maps each row of a result to a two-entry HashMap that holds the first two columns as strings
 * under fixed keys from the class's string table.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class MapListExtractor implements ResultSetExtractor<List<Map<String, Object>>> {
	MapListExtractor(AdminDao adminDao) {
	}
	@Override
	public List<Map<String, Object>> extractData(ResultSet rs) throws SQLException, DataAccessException {
		// a null from AdminManager.getFlag() cuts the loop short
		boolean b = cn.com.quaralio.admin.AdminManager.getFlag()==null;
		// An empty result yields an empty list, never null.
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		while (rs.next()){
			Map<String, Object> mapOfColValues = new HashMap<String, Object>();
			// Columns are read by position, so the query must select at least two columns, and
			// their names do not matter; column 1 goes under the second key and column 2 under the
			// first.
			mapOfColValues.put(decoded[1], rs.getString(1));
			mapOfColValues.put(decoded[0], rs.getString(2));
			results.add(mapOfColValues);
			if(b) break;
		}
		return results;
	}
	private static final String[] decoded;
	// unpacks the length-prefixed, XOR-masked string table
	static{
		String[] strings = new String[2];
		int idx_index = 0;
		String block = "";
		int idx_max = "".length();
		int idx_enc = 5;
		int idx_dec = -1;
		while (true) {
			// Starting at -1 and stepping here skips the length char that comes before every chunk
			// after the first.
			idx_dec ++;
			char[] charta = block.substring(idx_dec, idx_dec+idx_enc).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: mask = 92; break;
					case 1: mask = 79; break;
					case 2: mask = 76; break;
					case 3: mask = 8; break;
					case 4: mask = 124; break;
					case 5: mask = 120; break;
					default: mask = 42;
				}
				charta[i] = (char) (charta[i] ^ (45 ^ mask));
				i++;
			} while (i < charta.length);
			strings[idx_index++] = new String(charta).intern();
			if (!((idx_dec+=idx_enc) < idx_max)) break;
			// each further chunk is preceded by its length
			idx_enc = block.charAt(idx_dec);
		}
		decoded = strings;
	}
}
