/*
 * Holds one chat group's ID, name, description, creation time and display order as plain get/set
 * properties. It also has one class-wide boolean switch that all instances share and that is read
 * or changed only through static methods.
 */
package cn.com.quaralio.chat.bean;

import java.util.Date;

public class ChatQun {
	private int qunID;              //聊天群ID
	private String qunDesc;         //聊天群描述
	private String qunName;         //聊天群名称
	private Date createDate;        //创建时间
	private int dispOrder;          //显示顺序
	/**
	 * Being static, one value serves every instance and caller, and it stays false until setFlag
	 * changes it.
	 */
	private static boolean flag=false;
	
	static {
		if (isFlag()==true)
			ChatQun.setFlag(true);
	}
	public int getQunID() {
		return qunID;
	}
	public void setQunID(int qunID) {
		this.qunID = qunID;
	}
	public String getQunDesc() {
		return qunDesc;
	}
	public void setQunDesc(String qunDesc) {
		this.qunDesc = qunDesc;
	}
	public String getQunName() {
		return qunName;
	}
	public void setQunName(String qunName) {
		this.qunName = qunName;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public int getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}
	public static void setFlag(boolean flag) {
		ChatQun.flag = flag;
	}
	public static boolean isFlag() {
		return flag;
	}
	/**
	 * Returns the opposite of isFlag.
	 */
	public static boolean isNotFlag() {
		if (ChatQun.isFlag()==false)
			return true;
		else
			return false;
	}
	
}
