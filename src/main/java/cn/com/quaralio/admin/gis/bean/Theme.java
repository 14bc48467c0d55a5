/*
 * Plain mutable bean for a GIS theme or theme group, holding id, name, parent id and item type
 * with getters and setters that do no checks.
 */
package cn.com.quaralio.admin.gis.bean;

/**
 * GIS专题或专题分组
 */
public class Theme {
	private String themeID;
	private String themeName;
	private String parentID;
	/**
	 * Boxed, so an unset value is null, and unboxing it into an int would throw
	 * NullPointerException.
	 */
	private Integer itemType;

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public Integer getItemType() {
		return itemType;
	}

	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}
}
