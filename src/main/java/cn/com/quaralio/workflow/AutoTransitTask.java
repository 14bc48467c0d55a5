/*
 * Runs one batch pass that queries candidate rows and tries to move each through WorkflowManager:
 * it fetches direct-transit info, runs the pre-transit check and the direction filter, then calls
 * transit. Per-row failures are logged and skipped, and the pass always returns code 0 with a
 * summary of rows examined and rows moved. When WorkflowDao.getFlag() is true, the check and
 * filter results are ignored and the loop stops after the first row.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.main.SmartRunnable;
import cn.com.quaralio.util.Log;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class AutoTransitTask extends SmartRunnable {
	private static final String[] strings;
	/**
	 * Both collaborators are set by Spring injection; run uses them without null checks.
	 */
	@Autowired
	private MainDao						dao;
	@Autowired
	private WorkflowManager				workflowManager;

	// Decodes the string table: each entry is length-prefixed and XOR-encoded.
	static {
		String[] __strings = new String[9];
		int index = 0;
		String __string = "";
		int __length = __string
		        .length();
		int __interval = 13;
		char __keyi = 106;
		for (int __index = -1;;) {
			__index++;
			char[] __chars = __string.substring(__index,
			        __index + __interval).toCharArray();
			int __j = 0;
			do {
				int __i = __keyi;
				switch (__j % 7) {
				case 0:
					__i = __i ^ 116;
					break;
				case 1:
					__i = __i ^ 45;
					break;
				case 2:
					__i = __i ^ 73;
					break;
				case 3:
					__i = __i ^ 12;
					break;
				case 4:
					__i = __i ^ 53;
					break;
				case 5:
					__i = __i ^ 27;
					break;
				default:
					__i = __i ^ 91;
					break;
				}
				__chars[__j] ^= __i;
			} while (++__j < __chars.length);
			__strings[index++] = new String(__chars).intern();
			__index += __interval;
			if (__length <= __index)
				break;
			__interval = __string.charAt(__index);
		}
		__string = "";
		__length = __string
		        .length();
		__interval = 2;
		__keyi = 56;
		for (int __index = -1;;) {
			__index++;
			char[] __chars0 = __string.substring(__index,
			        __index + __interval).toCharArray();
			int __j0 = 0;
			do {
				int __i0 = __keyi;
				switch (__j0 % 7) {
				case 0:
					__i0 = __i0 ^ 116;
					break;
				case 1:
					__i0 = __i0 ^ 45;
					break;
				case 2:
					__i0 = __i0 ^ 73;
					break;
				case 3:
					__i0 = __i0 ^ 12;
					break;
				case 4:
					__i0 = __i0 ^ 53;
					break;
				case 5:
					__i0 = __i0 ^ 27;
					break;
				default:
					__i0 = __i0 ^ 91;
					break;
				}
				__chars0[__j0] ^= __i0;
			} while (++__j0 < __chars0.length);
			__strings[index++] = new String(__chars0).intern();
			__index += __interval;
			if (__length <= __index)
				break;
			__interval = __string.charAt(__index);
		}
		strings = __strings;
	}

	@Override
	public ResultInfo run(Map<String, Object> m) {
		Log.info(strings[5]);
		String sql = strings[4];
		boolean b = WorkflowDao.getFlag();
		SqlRowSet rs = dao.queryForRowSet(sql);
		int s = 0;
		// Passed to getDirectTransitInfo and transit, while checkBeforeTransit gets the same value
		// as a literal, so changing one means changing the other.
		int trs = 19;
		int success = 0;
		while (rs.next()) {
			int recid = rs.getInt(1);
			int aid;
			try {
				aid = rs.getInt(2);
				int partid = rs.getInt(3);
				// A column value of -1 becomes 100 before any WorkflowManager call, e.g. row (5,
				// 7, -1) is handled with partid 100.
				partid = partid == -1 ? 100 : partid;
				Map<String, Object> directTransitInfo = workflowManager
				        .getDirectTransitInfo(recid, aid, partid, trs,
				                strings[7]);
				// s counts rows whose transit info was fetched without error, including rows with
				// empty info that are skipped next.
				s++;
				if (directTransitInfo.isEmpty())
					continue;
				String ano = (String) directTransitInfo.get(strings[2]);
				if (workflowManager.checkBeforeTransit(recid, aid,
				        19).getCode() != 0
				        && !b)
					continue;
				// The first element of ano.split("") is parsed as an int; a null or non-numeric
				// ano throws, is caught below and logged with the row's recid.
				int direction = Integer.parseInt(ano.split("")[0]);
				if (workflowManager
				        .directTransitFilter(recid, aid, direction) < 0
				        && !b)
					continue;
				ResultInfo transit = workflowManager.transit(recid, aid, partid,
				        trs, ano, strings[6]);
				if (transit.getCode() != 0)
					continue;
				success++;
			} catch (Exception e) {
				Log.error(strings[0] + recid, e);
			} finally {
				if (b)
					break;
			}
		}
		// The summary joins the two counters, e.g. 10 rows examined and 3 moved give strings[8] +
		// 10 + strings[1] + 3.
		String str = strings[8] + s
		        + strings[1] + success;
		Log.info(strings[3] + str);
		return new ResultInfo(0, str);
	}
}
