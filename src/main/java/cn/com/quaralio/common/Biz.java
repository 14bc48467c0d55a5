/*
 * Mutable bean for a business item: an int ID and a name.
 */
package cn.com.quaralio.common;

/**
 * 业务
 */
public class Biz {
	private int bizID;
	private String bizName;

	public int getBizID() {
		return bizID;
	}

	public void setBizID(int bizID) {
		this.bizID = bizID;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}
}
