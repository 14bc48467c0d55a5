/*
 * Holds one unit record as a plain bean: its ID, name, parent, canton code, display order and
 * UUID, each with a getter and a setter that make no checks.
 */
package cn.com.quaralio.common;

public class Unit {
	private int unitID;
	private String unitName;
	private Integer parentID;
	private String cantonCode;
	private int dispOrder;
	
	private String uuid;
	
	public int getUnitID() {
		return unitID;
	}
	public void setUnitID(int unitID) {
		this.unitID = unitID;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	/**
	 * parentID is an Integer, unlike unitID, so it can hold null and the getter returns it as is;
	 * callers unboxing it to int must check for null first.
	 */
	public Integer getParentID() {
		return parentID;
	}
	public void setParentID(Integer parentId) {
		this.parentID = parentId;
	}
	public int getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}
	public String getCantonCode() {
		return cantonCode;
	}
	public void setCantonCode(String cantonCode) {
		this.cantonCode = cantonCode;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
