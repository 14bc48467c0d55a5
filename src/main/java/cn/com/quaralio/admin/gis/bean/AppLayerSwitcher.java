/*
 * Holds one switcher entry as a plain bean of string fields plus an Integer order, each with a
 * bare getter and setter and no checks. configID and parentID are stored as given, so how entries
 * group and nest is left to the code that reads them.
 */
package cn.com.quaralio.admin.gis.bean;

public class AppLayerSwitcher 
{
	private String configID;
	private String uuid;
	private String switcherID;
	private String switcherName;
	/**
	 * A single string that the bean does not split or validate.
	 */
	private String layers;
	private String thumbnail;
	private String switcherType;
	private String parentID;
	/**
	 * Null until set, so ordering by it must allow a missing value.
	 */
	private Integer disporder;

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getConfigID() {
		return configID;
	}

	public void setConfigID(String configID) {
		this.configID = configID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSwitcherID() {
		return switcherID;
	}

	public void setSwitcherID(String switcherID) {
		this.switcherID = switcherID;
	}

	public String getSwitcherName() {
		return switcherName;
	}

	public void setSwitcherName(String switcherName) {
		this.switcherName = switcherName;
	}

	public String getLayers() {
		return layers;
	}

	public void setLayers(String layers) {
		this.layers = layers;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSwitcherType() {
		return switcherType;
	}

	public void setSwitcherType(String switcherType) {
		this.switcherType = switcherType;
	}

	public Integer getDisporder() {
		return disporder;
	}

	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}
}
