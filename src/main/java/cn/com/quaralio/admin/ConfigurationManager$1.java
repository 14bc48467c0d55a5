/*
 * Runnable that executes a SmartRunnable once and records the outcome. It notes the time before
 * and after the call, reads the result's code and message, makes a fresh UUID, and writes all of
 * them with the task ID in one update through the DAO of the owning manager.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.main.SmartRunnable;
import cn.com.quaralio.util.StringUtils;

import java.util.Date;

class ConfigurationManager$1 implements Runnable{
	private static final String updateSql=decode("");


	private final ConfigurationManager configurationManager;/*synthetic field*/


	final SmartRunnable runnable;


	final String taskID;


	/**
	 * A row is written only after run returns, so an exception from the SmartRunnable skips the
	 * update entirely.
	 */
	public void run() {
		Date date = new Date();
		ResultInfo resultInfo = this.runnable.run(null);
		String uuid = StringUtils.makeUUID();
		int code = resultInfo.getCode();
		String message = resultInfo.getMessage();
		Date date2 = new Date();
		// The parameter order must match the placeholders of updateSql: task ID, UUID, code,
		// message, start time, end time.
		ConfigurationManager.daoOf(this.configurationManager).update(updateSql, new Object[]{this.taskID, uuid, Integer.valueOf(code), message, date, date2});
	}

	ConfigurationManager$1(ConfigurationManager configurationManager, SmartRunnable smartRunnable, String str) {
		this.configurationManager = configurationManager;
		this.runnable = smartRunnable;
		this.taskID = str;
	}

	// strings are stored XOR-encoded with a position-dependent key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 127;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 30;
				break;
			case 4:
				key = 41;
				break;
			case 5:
				key = 45;
				break;
			default:
				key = 16;
				break;
			}
			chars[i] = (char) (chars[i] ^ (84 ^ key));
		}
		return new String(chars).intern();
	}
}
