/*
 * Represents one timer record per row. BeanPropertyRowMapper in RefreshTimeTask fills it, so
 * property names must match the query's column names, and there an actID of -1 marks a
 * process-level record. Besides numeric used and remaining times, it keeps their string forms, a
 * state, a mode, a switch and a last-update date, all nullable. A static marker is shared by all
 * instances; it is set non-null when the class initializes, and WorkTime.is8hours reads it.
 */
package cn.com.quaralio.time.bean;

import java.util.Date;

public class TimerInst {
	protected Integer recID;
	protected Integer actID;
	protected Integer timeState;
	protected Double limitTime;
	protected Double warningTime;
	protected Double usedTime;
	protected String usedTimeStr;
	protected Double remainTime;
	protected String remainTimeStr;
	protected Integer timerMode;
	protected Integer timerSwitch;
	protected Date lastUpdate;
	/**
	 * Static, so one value is shared by the whole program rather than held per record; calling
	 * setMarker(null) makes it null again.
	 */
	private static String marker;
	public Integer getRecID() {
		return recID;
	}
	public void setRecID(Integer recID) {
		this.recID = recID;
	}
	public Integer getActID() {
		return actID;
	}
	public void setActID(Integer actID) {
		this.actID = actID;
	}
	public Integer getTimeState() {
		return timeState;
	}
	public void setTimeState(Integer timeState) {
		this.timeState = timeState;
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
	public Double getUsedTime() {
		return usedTime;
	}
	public void setUsedTime(Double usedTime) {
		this.usedTime = usedTime;
	}
	public String getUsedTimeStr() {
		return usedTimeStr;
	}
	public void setUsedTimeStr(String usedTimeStr) {
		this.usedTimeStr = usedTimeStr;
	}
	public Double getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(Double remainTime) {
		this.remainTime = remainTime;
	}
	public String getRemainTimeStr() {
		return remainTimeStr;
	}
	public void setRemainTimeStr(String remainTimeStr) {
		this.remainTimeStr = remainTimeStr;
	}
	public Integer getTimerMode() {
		return timerMode;
	}
	public void setTimerMode(Integer timerMode) {
		this.timerMode = timerMode;
	}
	public Integer getTimerSwitch() {
		return timerSwitch;
	}
	public void setTimerSwitch(Integer timerSwitch) {
		this.timerSwitch = timerSwitch;
	}
	public Date getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public static void setMarker(String marker) {
		TimerInst.marker = marker;
	}

	static {
		// Runs once at class initialization, so getMarker returns a non-null value until
		// setMarker(null) is called.
		if(getMarker()==null){
			setMarker("");
		}
	}

	public static String getMarker() {
		return marker;
	}
}
