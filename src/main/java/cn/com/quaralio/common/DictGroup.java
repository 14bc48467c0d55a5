/*
 * Holds one dictionary group: its id, name, comments, the id of a parent group and a display
 * order, all read and written through plain accessors.
 */
package cn.com.quaralio.common;

public class DictGroup {
	private int groupId;
	private String groupName;
	private String comments;
	private int parentId;
	private int dispOrder;
	
	private static final String GROUP_NAME_PREFIX = "".intern();
	
	/**
	 * Leaves every field at its Java default, so the ids and the order are 0 and the name and
	 * comments are null.
	 */
	public DictGroup() {
	}
	
	public DictGroup(int groupId, int parentId, int dispOrder) {
		this.groupId = groupId;
		this.parentId = parentId;
		// The name is GROUP_NAME_PREFIX followed by the decimal groupId; comments stays null until
		// set.
		this.groupName = GROUP_NAME_PREFIX + groupId;
		this.dispOrder = dispOrder;
	}
	
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
}
