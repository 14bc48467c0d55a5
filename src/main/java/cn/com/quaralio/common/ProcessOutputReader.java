/*
 * Thread that reads a process's standard output line by line and logs each line at debug level
 * until end of stream; a read failure is logged as an error and ends the thread.
 */
package cn.com.quaralio.common;

import cn.com.quaralio.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用来读进程标准输出信息的Reader；
 *
 */
final class ProcessOutputReader extends Thread {

	final Process pro;

	ProcessOutputReader(Process pro) {
		this.pro = pro;
	}

	@Override
	public void run() {
		String info;

		BufferedReader in;
		in = new BufferedReader(new InputStreamReader(pro.getInputStream()));
		try {
			while ((info = in.readLine()) != null) {
				Log.debug(info);
			}
		} catch (IOException e) {
			Log.error(e);
		}
	}

}
