/*
 * Reads one relation-definition row into a Reldef, copying ids, names, display order, procedure
 * settings, fetch and delete flags and the creation timestamp by column name. Only the first row
 * is used; with no row the caller gets a new Reldef on which no setter was called.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.Reldef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$13 implements ResultSetExtractor<Reldef> {
	AdminManager$13(AdminManager jdbcdao) {
		this.adminManager = jdbcdao;
	}

	@Override
	public Reldef extractData(ResultSet resultset) throws SQLException,
			DataAccessException {
		Reldef relDef = new Reldef();
		try {
			// Any further rows are ignored. Each strings index here must match the order in which
			// the static block fills the table, which has 15 entries.
			if (resultset.next()) {
				relDef.setRelDefId(resultset.getInt(strings[3]));
				relDef.setRelDefName(resultset.getString(strings[14]));
				relDef.setSrcBizId(resultset.getInt(strings[5]));
				relDef.setDstBizId(resultset.getInt(strings[2]));
				relDef.setDisporder(resultset.getInt(strings[0]));
				relDef.setCreateProc(resultset.getInt(strings[12]));
				relDef.setCreateDate(resultset.getTimestamp(strings[6]));
				relDef.setGroupId(resultset.getInt(strings[4]));
				relDef.setSrcBizName(resultset.getString(strings[11]));
				relDef.setDstBizName(resultset.getString(strings[10]));
				relDef.setViewId(resultset.getInt(strings[1]));
				relDef.setUseStoredProc(resultset.getInt(strings[13]));
				relDef.setStroedProcName(resultset.getString(strings[9]));
				relDef.setFetchDoc(resultset.getInt(strings[7]));
				relDef.setDelDoc(resultset.getInt(strings[8]));
			}
		} catch (SQLException exception) {
			// wrap returns its argument, so the same SQLException reaches the caller unchanged.
			throw wrap(exception);
		}
		return relDef;
	}

	/**
	 * Identity helper: hands back the exception it is given.
	 */
	private static SQLException wrap(SQLException sqlexcept) {
		return sqlexcept;
	}

	final AdminManager adminManager;
	private static final String strings[];

	// decodes the packed string constants
	static {
		// Fifteen slots, filled across both passes; the pieces from the two packed strings must
		// add up to exactly this count.
		String as[] = new String[15];
		int count = 0;
		String packs[] = { "", "" };
		int firstLengths[] = { 9, 13 };
		int phaseKeys[] = { 125, 8 };
		int table[] = { 1, 95, 4, 46, 94, 126, 103 };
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
				// The char at pos is the length of the next piece, which starts just after it.
				chunk = packed.charAt(pos);
			}
		}
		strings = as;
	}
}
