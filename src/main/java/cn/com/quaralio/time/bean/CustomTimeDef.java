/*
 * Holds a custom timer's string ID with its limit and warning times, all nullable and passed
 * through plain accessors with no validation.
 */
package cn.com.quaralio.time.bean;

/**
 * 自定义定时相关定义信息对象
 *
 */
public class CustomTimeDef {
	protected String timerId;
	protected Double limitTime;
	protected Double warningTime;
	
	public String getTimerId(){
		return timerId;
	}
	public void setTimerId(String timerId){
		this.timerId = timerId;
	}
	public Double getLimitTime() {
		return limitTime;
	}
	public void setLimitTime(Double limitTime) {
		this.limitTime = limitTime;
	}
	public Double getWarningTime() {
		return warningTime;
	}
	public void setWarningTime(Double warningTime) {
		this.warningTime = warningTime;
	}
}
