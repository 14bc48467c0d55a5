/*
 * Wraps one log4j logger in static methods for debug, info and error messages and for
 * tab-separated operation records. It also exposes a shared two-slot int array.
 */
package cn.com.quaralio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 系统日志，经log4j输出（WebSocketAppender可将其推送到/syslog）
 */
public class Log {
	private static final Logger logger = Logger.getLogger("cn.com.quaralio");

	/**
	 * getFlags returns this array itself, so all callers read and change the same two slots.
	 */
	private static int[] flags = new int[2];

	public static int[] getFlags() {
		return flags;
	}

	public static void debug(String message) {
		logger.debug(message);
	}

	public static void info(String message) {
		logger.info(message);
	}

	/**
	 * A Throwable passed as the message is logged with its message text and full stack trace; any
	 * other object is logged as is.
	 */
	public static void error(Object message) {
		if (message instanceof Throwable) {
			Throwable t = (Throwable) message;
			logger.error(t.getMessage(), t);
		} else {
			logger.error(message);
		}
	}

	public static void error(Object message, Throwable t) {
		logger.error(message, t);
	}

	/**
	 * 记录操作日志
	 *
	 * @param action    操作
	 * @param info      操作内容
	 * @param time      操作时间
	 * @param humanID   操作人ID
	 * @param humanName 操作人姓名
	 */
	public static void log(String action, String info, Date time, int humanID, String humanName) {
		// A new SimpleDateFormat is made per call because the class is not thread-safe. A null
		// time throws from format. Fields are joined with tabs: time, human ID, name, action,
		// info.
		String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
		logger.info(String.join("\t", t, String.valueOf(humanID), humanName, action, info));
	}
}
