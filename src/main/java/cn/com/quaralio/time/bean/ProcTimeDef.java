/*
 * Holds a process's timing definition: a string process ID, nullable limit and warning times, and
 * an Integer timer mode of the same type as the TimerMode codes. Accessors store and return values
 * without checks.
 */
package cn.com.quaralio.time.bean;

/**
 * 流程定时相关定义信息对象
 *
 */
public class ProcTimeDef {
	protected String procID;
	protected Double limitTime;
	protected Double warningTime;
	protected Integer timerMode;
	
	public String getProcID(){
		return procID;
	}
	public void setProcID(String procID){
		this.procID = procID;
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
	public Integer getTimerMode() {
		return timerMode;
	}
	public void setTimerMode(Integer timerMode) {
		this.timerMode = timerMode;
	}
}
