/*
 * Bean for a shortcut entry. It holds an ID, a name, a URL and an icon, a parentID that can place
 * it under another entry, and a display order. Integer flags mark display before logon, right
 * checking and right showing. All fields start null, and the accessors store and return values
 * unchanged.
 */
package cn.com.quaralio.main.bean;

public class Shortcut {
	private Integer shortcutID;
	private String shortcutName;
	private String url;
	private String icon;
	/**
	 * The parent ID is stored as given, and nothing here checks that it names an existing entry.
	 */
	private Integer parentID;
	/**
	 * These flags are Integer rather than boolean. An unset flag reads as null, and callers must
	 * compare the values numerically.
	 */
	private Integer dispBeforeLogon;
	private Integer checkRight;
	private Integer showRight;
	private Integer dispOrder;
	/**
	 * 获取showRight
	 * @return the showRight
	 */
	public Integer getShowRight() {
		return showRight;
	}
	/**
	 * 设置showRight
	 * @param showRight the showRight to set
	 */
	public void setShowRight(Integer showRight) {
		this.showRight = showRight;
	}
	public Integer getShortcutID() {
		return shortcutID;
	}
	public void setShortcutID(Integer shortcutID) {
		this.shortcutID = shortcutID;
	}
	public String getShortcutName() {
		return shortcutName;
	}
	public void setShortcutName(String shortcutName) {
		this.shortcutName = shortcutName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Integer getParentID() {
		return parentID;
	}
	public void setParentID(Integer parentID) {
		this.parentID = parentID;
	}
	public Integer getDispBeforeLogon() {
		return dispBeforeLogon;
	}
	public void setDispBeforeLogon(Integer dispBeforeLogon) {
		this.dispBeforeLogon = dispBeforeLogon;
	}
	public Integer getCheckRight() {
		return checkRight;
	}
	public void setCheckRight(Integer checkRight) {
		this.checkRight = checkRight;
	}
	public Integer getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}
}
