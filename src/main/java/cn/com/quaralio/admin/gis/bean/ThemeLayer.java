/*
 * Mutable bean for one GIS theme layer or layer group: theme ID, layer ID, display name, an item
 * type code and a parent ID. Each field has a plain getter and setter with no checks.
 */
package cn.com.quaralio.admin.gis.bean;

/**
 * GIS专题图层或图层分组
 */
public class ThemeLayer {
	private String themeID;
	private String layerID;
	private String layerDispName;
	/**
	 * This is a boxed Integer, so an item type that was never set reads back as null, not 0.
	 */
	private Integer itemType;
	private String parentID;

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getLayerID() {
		return layerID;
	}

	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}

	public String getLayerDispName() {
		return layerDispName;
	}

	public void setLayerDispName(String layerDispName) {
		this.layerDispName = layerDispName;
	}

	public Integer getItemType() {
		return itemType;
	}

	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
}
