/*
 * Mutable bean for an administrative region: a boxed ID, a name and zone data kept as a string.
 */
package cn.com.quaralio.common;

/**
 * 行政区域
 */
public class Canton {
	private Integer cantonID;
	private String cantonName;
	private String zoneData;

	public Integer getCantonID() {
		return cantonID;
	}

	public void setCantonID(Integer cantonID) {
		this.cantonID = cantonID;
	}

	public String getCantonName() {
		return cantonName;
	}

	public void setCantonName(String cantonName) {
		this.cantonName = cantonName;
	}

	public String getZoneData() {
		return zoneData;
	}

	public void setZoneData(String zoneData) {
		this.zoneData = zoneData;
	}
}
