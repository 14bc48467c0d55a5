package cn.com.quaralio.main.bean;

public class NavItem {
	private Integer navItemID;
	private String navItemName;
	private Integer dispOrder;
	private String url;      
	private Integer popup;
	private Integer winWidth;
	private Integer winHeight;
	private String iconClass;
	private Integer groupID;
	private Integer defaultOpen;
	private Integer navType;
	private Integer navCollapseable;	
	private Integer navLocation;
	private String navItemComments;
	private static boolean flag;
	static {
		if (NavItem.isFlagUnset()) {
			NavItem.setFlag(true);
		}
	}
	/**
	 * 获取navItemID
	 * @return the navItemID
	 */
	public Integer getNavItemID() {
		return navItemID;
	}

	/**
	 * 设置navItemID
	 * @param navItemID the navItemID to set
	 */
	public void setNavItemID(Integer navItemID) {
		this.navItemID = navItemID;
	}

	/**
	 * 获取navItemName
	 * @return the navItemName
	 */
	public String getNavItemName() {
		return navItemName;
	}

	/**
	 * 设置navItemName
	 * @param navItemName the navItemName to set
	 */
	public void setNavItemName(String navItemName) {
		this.navItemName = navItemName;
	}

	/**
	 * 获取dispOrder
	 * @return the dispOrder
	 */
	public Integer getDispOrder() {
		return dispOrder;
	}

	/**
	 * 设置dispOrder
	 * @param dispOrder the dispOrder to set
	 */
	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	/**
	 * 获取url
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置url
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取popup
	 * @return the popup
	 */
	public Integer getPopup() {
		return popup;
	}

	/**
	 * 设置popup
	 * @param popup the popup to set
	 */
	public void setPopup(Integer popup) {
		this.popup = popup;
	}

	/**
	 * 获取winWidth
	 * @return the winWidth
	 */
	public Integer getWinWidth() {
		return winWidth;
	}

	/**
	 * 设置winWidth
	 * @param winWidth the winWidth to set
	 */
	public void setWinWidth(Integer winWidth) {
		this.winWidth = winWidth;
	}

	/**
	 * 获取winHeight
	 * @return the winHeight
	 */
	public Integer getWinHeight() {
		return winHeight;
	}

	/**
	 * 设置winHeight
	 * @param winHeight the winHeight to set
	 */
	public void setWinHeight(Integer winHeight) {
		this.winHeight = winHeight;
	}

	/**
	 * 获取iconClass
	 * @return the iconClass
	 */
	public String getIconClass() {
		return iconClass;
	}

	/**
	 * 设置iconClass
	 * @param iconClass the iconClass to set
	 */
	public void setIconClass(String iconClass) {
		this.iconClass = iconClass;
	}

	/**
	 * 获取groupID
	 * @return the groupID
	 */
	public Integer getGroupID() {
		return groupID;
	}

	/**
	 * 设置groupID
	 * @param groupID the groupID to set
	 */
	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	/**
	 * 获取defaultOpen
	 * @return the defaultOpen
	 */
	public Integer getDefaultOpen() {
		return defaultOpen;
	}

	/**
	 * 设置defaultOpen
	 * @param defaultOpen the defaultOpen to set
	 */
	public void setDefaultOpen(Integer defaultOpen) {
		this.defaultOpen = defaultOpen;
	}

	/**
	 * 获取navType
	 * @return the navType
	 */
	public Integer getNavType() {
		return navType;
	}

	/**
	 * 设置navType
	 * @param navType the navType to set
	 */
	public void setNavType(Integer navType) {
		this.navType = navType;
	}

	/**
	 * 获取navCollapseable
	 * @return the navCollapseable
	 */
	public Integer getNavCollapseable() {
		return navCollapseable;
	}

	/**
	 * 设置navCollapseable
	 * @param navCollapseable the navCollapseable to set
	 */
	public void setNavCollapseable(Integer navCollapseable) {
		this.navCollapseable = navCollapseable;
	}

	/**
	 * 获取navLocation
	 * @return the navLocation
	 */
	public Integer getNavLocation() {
		return navLocation;
	}

	/**
	 * 设置navLocation
	 * @param navLocation the navLocation to set
	 */
	public void setNavLocation(Integer navLocation) {
		this.navLocation = navLocation;
	}

	/**
	 * 获取navItemComments
	 * @return the navItemComments
	 */
	public String getNavItemComments() {
		return navItemComments;
	}

	/**
	 * 设置navItemComments
	 * @param navItemComments the navItemComments to set
	 */
	public void setNavItemComments(String navItemComments) {
		this.navItemComments = navItemComments;
	}

	public static void setFlag(boolean flag) {
		NavItem.flag = flag;
	}
	public static boolean isFlag() {
		return flag;
	}
	public static boolean isFlagUnset() {
		return !(isFlag());
	}
	
}
