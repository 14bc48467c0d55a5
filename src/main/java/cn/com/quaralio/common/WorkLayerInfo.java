/*
 * Carries the settings for one work layer as a plain bean: the business and layer it belongs to, a
 * table and the names of its x, y, type and tip columns, how it is located, and the GIS table name
 * and coordinate format. Each field has a getter and a setter with no checks, so any value,
 * including null for the String and Integer fields, is stored as given.
 */
package cn.com.quaralio.common;

/**
 * 工作图层信息
 */
public class WorkLayerInfo {
	/** 业务ID */
	private int bizID;
	/** 图层ID */
	private String layerID;
	/** 表ID */
	private Integer tableID;
	/** x坐标表字段名 */
	private String xField;
	/** y坐标表字段名 */
	private String yField;
	/** 类型表字段名 */
	private String typeField;
	/** 提示表字段名 */
	private String tipField;
	
	/** 定位方式 */
	private int locateMode;
	/** 定位表ID */
	private Integer locateTableID;
	/** 定位表字段 */
	private Integer locateField;
	/** 定位图层字段名 */
	private String locateLayerField;
	
	/** GIS数据库表名 */
	private String gisTableName;
	
	/** GIS坐标方式 */
	private int coordFormat;
	
	public int getBizID() {
		return bizID;
	}
	public void setBizID(int bizID) {
		this.bizID = bizID;
	}
	public String getLayerID() {
		return layerID;
	}
	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}
	/**
	 * Returns null when no table ID was set, since the field is an Integer, while the int fields
	 * default to 0 instead.
	 */
	public Integer getTableID() {
		return tableID;
	}
	public void setTableID(Integer tableID) {
		this.tableID = tableID;
	}
	/**
	 * The lower-case x after get keeps the JavaBeans property name as xField, matching the field,
	 * whereas getXField would give XField.
	 */
	public String getxField() {
		return xField;
	}
	public void setxField(String xField) {
		this.xField = xField;
	}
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
	/**
	 * Any int is accepted here, and the default is 0.
	 */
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
	/**
	 * Unlike the other field-name settings here, locateField is an Integer, not a String, and may
	 * be null.
	 */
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
}
