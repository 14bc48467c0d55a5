/*
 * Worker thread that takes table names from a ConcurrentLinkedQueue. For each name it runs a query
 * built from a constant prefix plus the name, and lets the per-table extractor save the rows and
 * fill in statistics. Per-table failures are written to that table's StatInfo in the shared result
 * map. When the loop ends, the thread counts down the latch once so that a caller waiting on it
 * can continue.
 */
package cn.com.quaralio.admin;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

class AdminManager$23 extends Thread {
	AdminManager$23(AdminManager jdbcdao,
			ConcurrentLinkedQueue concurrentlinkedqueue, JdbcTemplate t,
			Map m, DataSource dataSource, CountDownLatch latch) {
		super();
		this.adminManager = jdbcdao;
		this.tableList = concurrentlinkedqueue;
		this.jt = t;
		this.result = m;
		this.dstDataSource = dataSource;
		this.latch = latch;
	}

	public void run() {
		String flag = AdminManager.getFlag();

		try {
			do {
				if (tableList.isEmpty())
					break;
				// poll removes the name, so no other worker sharing this queue gets the same
				// table.
				String tableName = (String) tableList.poll();
				// The table name is appended to the prefix as it is, with no separator added.
				String sql = prefix + tableName;
				try {
					jt.query(sql, new AdminManager$23$1(this, tableName));
				} catch (Exception e) {
					// the table's error is reported with its result; the other tables go on
					e.printStackTrace();
					((AdminManager$StatInfo) result.get(tableName)).error = e.getMessage();
				}
				// With getFlag() null, only one table is processed per thread.
				if (flag == null)
					break;
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// countDown sits after the outer catch, so it still runs when an Exception escapes the
		// loop.
		latch.countDown();
	}

	final ConcurrentLinkedQueue tableList;
	final JdbcTemplate jt;
	final Map result;
	final DataSource dstDataSource;
	final CountDownLatch latch;
	final AdminManager adminManager;
	private static final String prefix;

	// decodes the string constant
	static {
		char chars[] = "".toCharArray();
		int table[] = { 27, 22, 60, 85, 42, 11, 98 };
		int j = 0;
		do {
			chars[j] = (char) (chars[j] ^ (12 ^ table[j % 7]));
			j++;
		} while (j < chars.length);
		prefix = new String(chars).intern();
	}
}
