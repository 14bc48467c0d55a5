/*
 * Mutable bean for a GIS zoom level scheme: an ID, a name and an integer property, each with a
 * plain getter and setter.
 */
package cn.com.quaralio.admin.gis.bean;

/**
 * GIS缩放级别方案
 */
public class ZoomLevelType {
	private String levelTypeID;
	private String levelTypeName;
	/**
	 * This is a boxed Integer, so an unset property reads back as null.
	 */
	private Integer property;

	public String getLevelTypeID() {
		return levelTypeID;
	}

	public void setLevelTypeID(String levelTypeID) {
		this.levelTypeID = levelTypeID;
	}

	public String getLevelTypeName() {
		return levelTypeName;
	}

	public void setLevelTypeName(String levelTypeName) {
		this.levelTypeName = levelTypeName;
	}

	public Integer getProperty() {
		return property;
	}

	public void setProperty(Integer property) {
		this.property = property;
	}
}
