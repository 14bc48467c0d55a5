/*
 * Plain holder pairing a numeric task type ID with its display name, read and written only through
 * getters and setters.
 */
package cn.com.quaralio.common;

/**
 * 任务类型
 */
public class TaskType {
	private int taskTypeID;
	private String taskTypeName;

	public int getTaskTypeID() {
		return taskTypeID;
	}

	public void setTaskTypeID(int taskTypeID) {
		this.taskTypeID = taskTypeID;
	}

	public String getTaskTypeName() {
		return taskTypeName;
	}

	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
	}
}
