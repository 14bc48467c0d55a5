/*
 * Holds an action type's numeric ID, name and value as plain properties with no persistence
 * annotations; an unset ID reads as 0, while unset strings read as null.
 */
package cn.com.quaralio.common;

public class ActionType {
	int actionTypeID;
	String actionTypeName;
	String actionTypeValue;
	public int getActionTypeID() {
		return actionTypeID;
	}
	public void setActionTypeID(int actionTypeID) {
		this.actionTypeID = actionTypeID;
	}
	public String getActionTypeName() {
		return actionTypeName;
	}
	public void setActionTypeName(String actionTypeName) {
		this.actionTypeName = actionTypeName;
	}
	public String getActionTypeValue() {
		return actionTypeValue;
	}
	public void setActionTypeValue(String actionTypeValue) {
		this.actionTypeValue = actionTypeValue;
	}
}
