/*
 * Mutable bean for a group with an int ID, a name and an int parent ID.
 */
package cn.com.quaralio.common;

/**
 * 分组
 */
public class Group {
	private int groupID;
	private String groupName;
	/**
	 * parentID is an int, so a group with no parent set reads 0.
	 */
	private int parentID;

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
}
