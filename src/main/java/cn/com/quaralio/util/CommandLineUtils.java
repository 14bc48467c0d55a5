/*
 * Escapes command-line arguments and runs an external command, sending its combined output to the
 * debug log and returning its exit code, or -1 on failure.
 */
package cn.com.quaralio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 命令行工具
 */
public class CommandLineUtils {

	/**
	 * 转义命令行参数中的引号和反斜杠
	 */
	public static String escapeArgument(String argument) {
		if (argument == null) {
			return "";
		}
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again: a"b\ becomes a\"b\\.
		return argument.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * 执行命令并等待结束，输出写入日志
	 *
	 * @param command 命令及其参数
	 * @return 进程的退出码
	 */
	public static int execute(List<String> command) {
		try {
			// Merging stderr into stdout lets one reader drain both streams. Reading to the end
			// before waitFor keeps the child from blocking on a full pipe.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					Log.debug(line);
				}
			}
			return process.waitFor();
		} catch (IOException e) {
			Log.error(e);
			return -1;
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see the interruption; -1 is
			// returned, just as for an I/O failure.
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
