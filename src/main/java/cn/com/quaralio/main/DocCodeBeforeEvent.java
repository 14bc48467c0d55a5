/*
 * Event carrying a record ID, a docCodeID, a uuid and an index value, handed to listeners by
 * EventManager.dispatchEvent according to its type string.
 */
package cn.com.quaralio.main;

public class DocCodeBeforeEvent extends EventObject {
	protected int recID;
	protected int docCodeID;
	protected String uuid;
	protected String indexValue;

	/**
	 * Leaves type null, so setType must come before dispatch to reach listeners registered under a
	 * named type.
	 */
	public DocCodeBeforeEvent(Object source){
		super(source);
	}
	
	public DocCodeBeforeEvent(Object source, String type) {
		super(source, type);
	}
	
	public DocCodeBeforeEvent(Object source, String type, int recID,
			int docCodeID, String uuid, String indexValue) {
		super(source, type);
		this.recID = recID;
		this.docCodeID = docCodeID;
		this.uuid = uuid;
		this.indexValue = indexValue;
	}

	public int getRecID() {
		return recID;
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public int getDocCodeID() {
		return docCodeID;
	}

	public void setDocCodeID(int docCodeID) {
		this.docCodeID = docCodeID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}
	
}
