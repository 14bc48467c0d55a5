/*
 * Plain mutable bean for a GIS layer field, tied to its layer through layerId. Each property has a
 * getter and setter that do no checks.
 */
package cn.com.quaralio.admin.gis.bean;

/**
 * GIS图层字段
 */
public class Field {
	private String fieldId;
	/**
	 * Id of the layer this field belongs to, stored as given with no lookup.
	 */
	private String layerId;
	private String fieldName;
	private String fieldAlias;
	private String href;
	/**
	 * Boxed Integer, so it reads as null until set, unlike a primitive int.
	 */
	private Integer identify;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getLayerId() {
		return layerId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public Integer getIdentify() {
		return identify;
	}

	public void setIdentify(Integer identify) {
		this.identify = identify;
	}
}
