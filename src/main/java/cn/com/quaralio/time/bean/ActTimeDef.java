/*
 * Holds one activity definition's timing settings: the definition ID, limit and warning times as
 * Double, and several Integer switches. Getters and setters pass values through with no checks or
 * defaults, so every field may be null.
 */
package cn.com.quaralio.time.bean;

/**
 * 环节定时相关定义信息对象
 *
 */
public class ActTimeDef {
	/**
	 * Wrapper types let each field be null; unboxing a null one, as in an int comparison, throws
	 * NullPointerException, and Integer values should be compared with equals rather than ==.
	 */
	protected Integer actDefID;
	protected Double limitTime;
	protected Double warningTime;
	protected Integer procTimerSwitch;
	protected Integer actTimerSwitch;
	protected Integer allJoinTiming;
	protected Integer nonCumulativeTiming;
	/**
	 * 指定处理人后计时
	 */
	protected Integer afterAssignTiming;

	public Integer getAfterAssignTiming() {
		return afterAssignTiming;
	}

	public void setAfterAssignTiming(Integer afterAssignTiming) {
		this.afterAssignTiming = afterAssignTiming;
	}

	public Integer getActDefID() {
		return actDefID;
	}

	public void setActDefID(Integer actDefID) {
		this.actDefID = actDefID;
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

	public Integer getProcTimerSwitch() {
		return procTimerSwitch;
	}

	public void setProcTimerSwitch(Integer procTimerSwitch) {
		this.procTimerSwitch = procTimerSwitch;
	}

	public Integer getActTimerSwitch() {
		return actTimerSwitch;
	}

	public void setActTimerSwitch(Integer actTimerSwitch) {
		this.actTimerSwitch = actTimerSwitch;
	}

	public Integer getAllJoinTiming() {
		return allJoinTiming;
	}

	public void setAllJoinTiming(Integer allJoinTiming) {
		this.allJoinTiming = allJoinTiming;
	}

	public Integer getNonCumulativeTiming() {
		return nonCumulativeTiming;
	}

	public void setNonCumulativeTiming(Integer nonCumulativeTiming) {
		this.nonCumulativeTiming = nonCumulativeTiming;
	}
}
