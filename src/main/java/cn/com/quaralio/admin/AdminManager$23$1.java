/*
 * Runs inside the worker thread's query, with one instance per table. It hands the result set to
 * SqlUtils.saveResultSet together with the destination data source. It then records the start and
 * end times, the returned count, the elapsed time and any error text on that table's StatInfo in
 * the shared result map.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.util.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class AdminManager$23$1 implements ResultSetExtractor<Object> {

	public Object extractData(ResultSet rs) throws SQLException,
			DataAccessException {
		// The map must already hold a StatInfo for tableName; otherwise info is null and setting
		// start throws.
		AdminManager$StatInfo info = (AdminManager$StatInfo) this.outer.result.get(tableName);
		info.start = System.currentTimeMillis();
		Log log = AdminManager.logger();
		log.info(strings[1] + this.tableName + strings[0]);
		StringBuffer error = new StringBuffer();
		// The int returned by saveResultSet is kept as updateCount, and any text it puts into
		// error becomes info.error.
		int cs = SqlUtils.saveResultSet(rs, tableName, null,
				this.outer.dstDataSource, true, "", error, -1);
		// The result set is closed before end is taken, so the timing includes the close.
		rs.close();
		info.end = System.currentTimeMillis();
		info.updateCount = cs;
		// Elapsed milliseconds, e.g. start 1500 and end 4200 give 2700.
		info.usedTime = info.end - info.start;
		info.error = error.toString();
		return null;
	}

	AdminManager$23$1(AdminManager$23 outerThread, String string) {
		this.outer = outerThread;
		this.tableName = string;
	}

	final String tableName;
	final AdminManager$23 outer;
	private static final String strings[];

	// decodes the packed string constants
	static {
		String as[] = new String[2];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunk = 4;
		int table[] = { 20, 86, 2, 113, 52, 120, 44 };
		int pos = -1;
		while (true) {
			pos++;
			char chars[] = packed.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (12 ^ table[j % 7]));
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
