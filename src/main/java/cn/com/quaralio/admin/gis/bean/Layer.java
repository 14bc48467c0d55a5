/*
 * Describes one map layer record as a mutable bean whose getters and setters read and overwrite
 * fields directly, with no validation. The accessors appear in a different order from the fields
 * but map to them one to one.
 */
package cn.com.quaralio.admin.gis.bean;

public class Layer {
	private String layerId;
	private String serviceId;
	private String layerName;
	private String tableName;
	private String layerType;
	private String geometryType;
	private String srcLayerID;
	private String parentId;
	private String dispFieldName;
	/**
	 * dispOrder and editable are boxed Integers and may be null, while maskLayer is a primitive
	 * int that defaults to 0.
	 */
	private Integer dispOrder;
	private Integer editable;
	/**
	 * filterSql is held as raw text; nothing here parses or checks it.
	 */
	private String filterSql;
	private int maskLayer;

	public int getMaskLayer() {
		return maskLayer;
	}

	public void setMaskLayer(int maskLayer) {
		this.maskLayer = maskLayer;
	}

	public String getFilterSql() {
		return filterSql;
	}

	public void setFilterSql(String filterSql) {
		this.filterSql = filterSql;
	}

	public Integer getEditable() {
		return editable;
	}

	public void setEditable(Integer editable) {
		this.editable = editable;
	}

	/**
	 * Property names follow the accessor casing, so layerId, serviceId and parentId end in Id
	 * while srcLayerID ends in ID. Name-based mapping must match each one exactly.
	 */
	public String getLayerId() {
		return layerId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public String getLayerType() {
		return layerType;
	}

	public void setLayerType(String layerType) {
		this.layerType = layerType;
	}

	public String getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(String geometryType) {
		this.geometryType = geometryType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	public String getDispFieldName() {
		return dispFieldName;
	}

	public void setDispFieldName(String dispFieldName) {
		this.dispFieldName = dispFieldName;
	}

	public String getSrcLayerID() {
		return srcLayerID;
	}

	public void setSrcLayerID(String srcLayerID) {
		this.srcLayerID = srcLayerID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
