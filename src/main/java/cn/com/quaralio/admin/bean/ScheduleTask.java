/*
 * Plain data holder for a scheduled task: an id, name, type, action, description, frequency with
 * an interval, an active date range and an active flag, all with no logic beyond getters and
 * setters.
 */
package cn.com.quaralio.admin.bean;

import java.util.Date;

/**
 * 计划任务
 */
public class ScheduleTask {
	private String taskID;
	private String taskName;
	private String taskType;
	private String taskAction;
	private String taskDesc;
	private String frequency;
	/**
	 * Boxed so that an unset interval stays null instead of 0.
	 */
	private Integer interval;
	/**
	 * Setters store and getters return the same Date reference, so changing a Date after setting
	 * it changes this task's value too.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Boxed, so null can stand for an unset state, separate from any numeric value.
	 */
	private Integer active;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskAction() {
		return taskAction;
	}

	public void setTaskAction(String taskAction) {
		this.taskAction = taskAction;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}
}
