/*
 * Holds one map configuration entry as a plain mutable bean. Every field is private and has a
 * getter and setter that read or overwrite it directly, with no validation, defaulting or derived
 * values, and no method here calls another.
 */
package cn.com.quaralio.admin.gis.bean;

public class BizMap {
	private String uuid;
	private String configName;
	private String parentID;
	/**
	 * isGroup, locateMode, coordFormat and disporder are primitive ints, so a fresh instance
	 * reports 0 for them and a caller cannot tell an unset value from an explicit zero.
	 */
	private int isGroup;
	/**
	 * bizID, tableID, locateTableID and locateField are boxed Integers that start as null.
	 * Assigning a getter result straight to an int throws NullPointerException while the field is
	 * unset.
	 */
	private Integer bizID;
	private String layerID;
	private Integer tableID;
	private String xField;
	private String yField;
	private String typeField;
	private String tipField;
	private int locateMode;
	private Integer locateTableID;
	private Integer locateField;
	private String locateLayerField;
	private String gisTableName;
	private int coordFormat;
	private int disporder;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public Integer getBizID() {
		return bizID;
	}

	public void setBizID(Integer bizID) {
		this.bizID = bizID;
	}

	public String getLayerID() {
		return layerID;
	}

	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}

	public Integer getTableID() {
		return tableID;
	}

	public void setTableID(Integer tableID) {
		this.tableID = tableID;
	}

	/**
	 * The lowercase x matters for bean introspection. getxField maps to the property name xField,
	 * whereas getXField would yield XField, because a name whose first two letters are capitals is
	 * kept as is.
	 */
	public String getxField() {
		return xField;
	}

	public void setxField(String xField) {
		this.xField = xField;
	}

	/**
	 * Same naming rule as getxField: this pair forms the property yField.
	 */
	public String getyField() {
		return yField;
	}

	public void setyField(String yField) {
		this.yField = yField;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}

	public String getTipField() {
		return tipField;
	}

	public void setTipField(String tipField) {
		this.tipField = tipField;
	}

	public int getLocateMode() {
		return locateMode;
	}

	public void setLocateMode(int locateMode) {
		this.locateMode = locateMode;
	}

	public Integer getLocateTableID() {
		return locateTableID;
	}

	public void setLocateTableID(Integer locateTableID) {
		this.locateTableID = locateTableID;
	}

	public Integer getLocateField() {
		return locateField;
	}

	public void setLocateField(Integer locateField) {
		this.locateField = locateField;
	}

	public String getLocateLayerField() {
		return locateLayerField;
	}

	public void setLocateLayerField(String locateLayerField) {
		this.locateLayerField = locateLayerField;
	}

	public String getGisTableName() {
		return gisTableName;
	}

	public void setGisTableName(String gisTableName) {
		this.gisTableName = gisTableName;
	}

	public int getCoordFormat() {
		return coordFormat;
	}

	public void setCoordFormat(int coordFormat) {
		this.coordFormat = coordFormat;
	}

	public int getDisporder() {
		return disporder;
	}

	public void setDisporder(int disporder) {
		this.disporder = disporder;
	}

}
