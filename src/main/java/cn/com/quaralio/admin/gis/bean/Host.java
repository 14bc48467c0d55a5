/*
 * Plain mutable bean for a GIS map server, holding its id, name and IP address with getters and
 * setters that do no checks.
 */
package cn.com.quaralio.admin.gis.bean;

/**
 * GIS地图服务器
 */
public class Host {
	private String hostId;
	private String hostName;
	/**
	 * Stored as given text, with no format check here.
	 */
	private String ipAddress;

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
