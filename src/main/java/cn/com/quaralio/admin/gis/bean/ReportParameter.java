/*
 * Holds one report parameter definition as a mutable bean, linking a report ID and a business ID
 * to a table column, its display name and a default value. Each accessor reads or overwrites its
 * field directly.
 */
package cn.com.quaralio.admin.gis.bean;

public class ReportParameter {
	/**
	 * reportID, bizID and disporder are boxed Integers and start as null. defaultValue is plain
	 * text, with no type conversion here.
	 */
	private Integer reportID;
	private String parameterID;
	private Integer bizID;
	private String tableName;
	private String fieldName;
	private String fieldDispName;
	private String defaultValue;
	private Integer disporder;

	public Integer getReportID() {
		return reportID;
	}

	public void setReportID(Integer reportID) {
		this.reportID = reportID;
	}

	public String getParameterID() {
		return parameterID;
	}

	public void setParameterID(String parameterID) {
		this.parameterID = parameterID;
	}

	public Integer getBizID() {
		return bizID;
	}

	public void setBizID(Integer bizID) {
		this.bizID = bizID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDispName() {
		return fieldDispName;
	}

	public void setFieldDispName(String fieldDispName) {
		this.fieldDispName = fieldDispName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Integer getDisporder() {
		return disporder;
	}

	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}

}
