/*
 * Copies a child process's output line by line, decoded with a charset fixed at class load, to the
 * console. Each line also goes to BuildSocket when a build number is given, and to a shared buffer
 * when one is given.
 */
package cn.com.quaralio.tools.build;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 输出控制台信息的线程封装类
 * 
 */
public class BuildOutputThread extends Thread {

	private final Process p;
	private final String build_sn;
	private final StringBuffer output_buffer_msg;
	static private final String charsetName;
	static {
		// 解码加密存放的字符集名称
		char[] chars = "".toCharArray();
		int[] mask = { 82, 8, 113, 26, 38, 25, 94 };
		for (int idx = 0; idx < chars.length; idx++) {
			// Each character is XORed with 7 ^ mask[idx % 7].
			chars[idx] = (char) (chars[idx] ^ (7 ^ mask[idx % 7]));
		}

		charsetName = new String(chars).intern();
	}

	public BuildOutputThread(Process a_process, String a_build_sn, final StringBuffer a_output_buffer_msg) {
		this.p = a_process;
		this.build_sn = a_build_sn;
		this.output_buffer_msg = a_output_buffer_msg;
	}

	@Override
	public void run() {
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream(), charsetName));
			String line = null;
			while ((line = input.readLine()) != null) {
				System.out.println(line);
				if (build_sn != null)
					BuildSocket.sendMessage(build_sn, line);

				// StringBuffer is synchronized, so the caller may read it while this thread
				// appends; each line gets a trailing newline.
				if (output_buffer_msg != null) {
					output_buffer_msg.append(line);
					output_buffer_msg.append("\n");
				}
			}
		} catch (Exception e) {
			// The loop ends when the stream closes at process exit; a read error is only printed.
			e.printStackTrace();
		}
	}
}
