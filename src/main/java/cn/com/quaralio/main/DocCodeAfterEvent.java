/*
 * Event carrying a record ID, a docCodeID, a uuid, an index value and a docCode string; it has the
 * same fields as DocCodeBeforeEvent plus docCode. EventManager.dispatchEvent selects its listeners
 * by the type string, so a type must be set for the event to reach them.
 */
package cn.com.quaralio.main;

public class DocCodeAfterEvent extends EventObject {
	protected int recID;
	protected int docCodeID;
	protected String uuid;
	protected String indexValue;
	protected String docCode;
	
	/**
	 * type stays null here; the listener registry is a HashMap, which accepts a null key, so
	 * dispatch would reach only listeners registered under null.
	 */
	public DocCodeAfterEvent(Object source){
		super(source);
	}
	
	public DocCodeAfterEvent(Object source, String type) {
		super(source, type);
	}
	
	public DocCodeAfterEvent(Object source, String type, int recID,
			int docCodeID, String uuid, String indexValue, String docCode) {
		super(source, type);
		this.recID = recID;
		this.docCodeID = docCodeID;
		this.uuid = uuid;
		this.indexValue = indexValue;
		this.docCode = docCode;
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

	public String getDocCode() {
		return docCode;
	}

	public void setDocCode(String docCode) {
		this.docCode = docCode;
	}
	
}
