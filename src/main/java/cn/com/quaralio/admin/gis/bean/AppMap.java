/*
 * Holds the map settings of one configuration as five plain strings with bare getters and setters.
 * The extent values are stored unparsed, with no range or format checks, and the same-named fields
 * in AppConfig are separate and not kept in step by this class.
 */
package cn.com.quaralio.admin.gis.bean;

public class AppMap 
{
	private String configID;
	private String themeID;
	private String zoomLevelTypeID;
	private String initialExtent;
	private String fullExtent;

	public String getConfigID() {
		return configID;
	}

	public void setConfigID(String configID) {
		this.configID = configID;
	}

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getZoomLevelTypeID() {
		return zoomLevelTypeID;
	}

	public void setZoomLevelTypeID(String zoomLevelTypeID) {
		this.zoomLevelTypeID = zoomLevelTypeID;
	}

	public String getInitialExtent() {
		return initialExtent;
	}

	public void setInitialExtent(String initialExtent) {
		this.initialExtent = initialExtent;
	}

	public String getFullExtent() {
		return fullExtent;
	}

	public void setFullExtent(String fullExtent) {
		this.fullExtent = fullExtent;
	}
	
}
