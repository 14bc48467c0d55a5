/*
 * Thread that reads a process's standard error line by line and logs each line as an error until
 * end of stream; a read failure is logged and ends the thread.
 */
package cn.com.quaralio.common;

import cn.com.quaralio.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用来读进程标准错误信息的Reader；
 *
 */
final class ProcessErrorReader extends Thread {

	final Process pro;

	ProcessErrorReader(Process pro) {
		this.pro = pro;
	}

	@Override
	public void run() {
		String info;

		BufferedReader in;
		in = new BufferedReader(new InputStreamReader(pro.getErrorStream()));
		try {
			while ((info = in.readLine()) != null) {
				Log.error(info);
			}
		} catch (IOException e) {
			Log.error(e);
		}
	}

}
