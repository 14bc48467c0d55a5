/*
 * Holds one process-wide string flag in a static field that any caller can set or read.
 */
package cn.com.quaralio.tools.build;

/**
 * 打包工具的标志位
 * 
 */
public class Packager {

	private static String flag;

	public static String getFlag() {
		return flag;
	}

	public static void setFlag(String value) {
		flag = value;
	}
}
