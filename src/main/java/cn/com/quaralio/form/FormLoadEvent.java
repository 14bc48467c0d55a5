/*
 * Carries form-load data on an event: a record id, a part id, a table name and rows as a list of
 * name-keyed maps. Every field has a setter, so any holder of the event can replace its values
 * after construction.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.main.EventObject;

import java.util.List;
import java.util.Map;

public class FormLoadEvent extends EventObject {
	protected int recID;
	protected int partID;
	protected String tableName;
	protected List<Map<String,Object>> data;
	
	/**
	 * Leaves recID and partID at 0, and tableName and data null, until the setters or the full
	 * constructor supply them.
	 */
	public FormLoadEvent(Object src, String command) {
		super(src, command);
	}
	
	public FormLoadEvent(Object src, String command, int recID, int partID, String tableName, List<Map<String,Object>> data) {
		super(src, command);
		this.recID = recID;
		this.partID = partID;
		this.tableName = tableName;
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

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
}
