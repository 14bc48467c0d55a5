/*
 * Reads a query result into a list of row maps and also appends one two-entry map per column,
 * holding its label and database type name, to a caller-supplied list. The column pass runs before
 * any row is read, so meta is filled even when the result has no rows. Each row becomes a
 * case-insensitive, insertion-ordered map keyed by the same column labels, so callers can pair
 * meta entries with row values.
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
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.LinkedCaseInsensitiveMap;

class ColumnMetaExtractor implements ResultSetExtractor<List<Map<String, Object>>> {
	/**
	 * meta belongs to the caller and is only appended to, so reusing one list across queries piles
	 * up the columns of each.
	 */
	ColumnMetaExtractor(AdminDao adminDao, List meta) {
		this.meta = meta;
	}
	@Override
	public List<Map<String, Object>> extractData(ResultSet rs) throws SQLException, DataAccessException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		// a null from AdminManager.getFlag() cuts every loop short
		boolean b = cn.com.quaralio.admin.AdminManager.getFlag()==null;
		List results = new ArrayList();
		for (int i = 1; i <= columnCount; i++) {
			String column = JdbcUtils.lookupColumnName(rsmd, i);
			Map<String,String> _m = new HashMap<String,String>();
			_m.put(decoded[0],column);
			_m.put(decoded[1],rsmd.getColumnTypeName(i));
			meta.add(_m);
			if(b) break;
		}
		while (rs.next()) {
			// Sized to the column count; lookups ignore case, so a column the driver reports as
			// NAME can still be read with name.
			Map<String, Object> mapOfColValues = new LinkedCaseInsensitiveMap(
					columnCount);
			for (int i = 1; i <= columnCount; i++) {
				String key = JdbcUtils.lookupColumnName(rsmd, i);
				// getResultSetValue returns BLOB columns as byte arrays and CLOB columns as
				// strings rather than LOB objects.
				Object obj = JdbcUtils.getResultSetValue(rs, i);
				mapOfColValues.put(key, obj);
				if(b) break;
			}
			results.add(mapOfColValues);
			if(b) return results;
		}
		return results;
	}
	final List meta;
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
					case 0: mask = 119; break;
					case 1: mask = 91; break;
					case 2: mask = 56; break;
					case 3: mask = 126; break;
					case 4: mask = 119; break;
					case 5: mask = 115; break;
					default: mask = 66;
				}
				charta[i] = (char) (charta[i] ^ (97 ^ mask));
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
