/*
 * Carries the details of a form save through EventManager's dispatch: a record ID, a part ID, a
 * table name and a map of field values, next to the type string that picks the listeners. The
 * two-argument constructor leaves both IDs at zero and the name and map null until the setters
 * fill them.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.main.EventObject;

import java.util.Map;

public class FormSaveEvent extends EventObject {
	protected int recID;
	protected int partID;
	protected String tableName;
	protected Map<String,Object> data;

	public FormSaveEvent(Object source,String type) {
		super(source,type);
	}
	
	public FormSaveEvent(Object source,String type, int recID, int partID, String tableName, Map<String, Object> data) {
		super(source,type);
		this.recID = recID;
		this.partID = partID;
		this.tableName = tableName;
		// The map is kept by reference, so changes the caller or a listener makes to it later are
		// visible through getData.
		this.data = data;
	}

	public int getRecID() {
		return recID;
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public int getPartID() {
		return partID;
	}

	public void setPartID(int partID) {
		this.partID = partID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
}
