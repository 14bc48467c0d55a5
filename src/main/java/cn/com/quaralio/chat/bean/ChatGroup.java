/*
 * Mutable bean for a chat group row: ID, name, type, owner and display order, each with a plain
 * getter and setter.
 */
package cn.com.quaralio.chat.bean;

/**
 * 聊天分组（好友分组或群分组）
 */
public class ChatGroup {
	/**
	 * Every field here is an int, so any field that is not set reads as 0 rather than null.
	 */
	private int groupID;            //分组ID
	private String groupName;       //分组名称
	private int groupType;          //分组类型：1好友分组，2群分组
	private int ownerID;            //所有人ID
	private int dispOrder;          //显示顺序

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
	public int getGroupType() {
		return groupType;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	public int getOwnerID() {
		return ownerID;
	}
	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}
	public int getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}
}
