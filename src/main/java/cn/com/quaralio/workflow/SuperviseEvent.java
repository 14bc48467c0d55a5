/*
 * Event object carrying three int ids and a uuid on top of what EventObject holds; the fields are
 * protected so subclasses can read them directly.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.main.EventObject;

public class SuperviseEvent extends EventObject {
	protected int recID;
	protected int actID;
	protected int partID;
	protected String uuid;

	/**
	 * Leaves the ids at 0 and uuid null until the setters are called.
	 */
	public SuperviseEvent(Object obj, String eventName) {
		super(obj, eventName);
	}

	public SuperviseEvent(Object obj, String eventName, int recid, int actid,
	        int partid, String uuid) {
		super(obj, eventName);
		recID = recid;
		actID = actid;
		partID = partid;
		this.uuid = uuid;
	}

	public int getRecID() {
		return recID;
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public int getActID() {
		return actID;
	}

	public void setActID(int actID) {
		this.actID = actID;
	}

	public int getPartID() {
		return partID;
	}

	public void setPartID(int partID) {
		this.partID = partID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
