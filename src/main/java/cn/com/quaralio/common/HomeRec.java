/*
 * Plain mutable record of a home entry: its id, display name, the id of an application, a URL and
 * a display order, each passed through a getter and setter without checks. Numeric fields read 0
 * and strings null until set.
 */
package cn.com.quaralio.common;

public class HomeRec {

	private int homeRecID;
	private String homeRecName;
	private int applicationID;
	private String url;
	private int dispOrder;

	public int getHomeRecID() {
		return homeRecID;
	}

	public void setHomeRecID(int homeRecID) {
		this.homeRecID = homeRecID;
	}

	public String getHomeRecName() {
		return homeRecName;
	}

	public void setHomeRecName(String homeRecName) {
		this.homeRecName = homeRecName;
	}

	public int getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(int applicationID) {
		this.applicationID = applicationID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}

}
