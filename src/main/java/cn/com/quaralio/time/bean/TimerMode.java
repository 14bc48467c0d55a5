/*
 * Integer codes for the four timer modes, held as boxed constants.
 */
package cn.com.quaralio.time.bean;

public class TimerMode {
	public static final Integer CALENDAR_DAY = 0;//按自然日计时
	public static final Integer WORKING_DAY = 1;//按工作日计时
	public static final Integer WORKING_HOUR = 2;//按工作时计时
	public static final Integer NONE = 3;//不计时
}
