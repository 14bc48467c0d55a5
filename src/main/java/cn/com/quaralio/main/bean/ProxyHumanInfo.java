package cn.com.quaralio.main.bean;

public class ProxyHumanInfo {
	private Integer appID;
	private Integer humanID;
	private Integer proxyHumanID;
	private Integer autoLogout=0;
	private Integer proxyLimited=0;
	private String proxyStart;
	private String proxyEnd;
	private String navItemIDs;
	private Boolean navItemChanged;
	private Integer enabled;
	
	
	
	/**
	 * 获取enabled
	 * @return the enabled
	 */
	public Integer getEnabled() {
		return enabled;
	}
	/**
	 * 设置enabled
	 * @param enabled the enabled to set
	 */
	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}
	/**
	 * 获取navItemChanged
	 * @return the navItemChanged
	 */
	public Boolean getNavItemChanged() {
		return navItemChanged;
	}
	/**
	 * 设置navItemChanged
	 * @param navItemChanged the navItemChanged to set
	 */
	public void setNavItemChanged(Boolean navItemChanged) {
		this.navItemChanged = navItemChanged;
	}
	/**
	 * 获取appID
	 * @return the appID
	 */
	public Integer getAppID() {
		return appID;
	}
	/**
	 * 设置appID
	 * @param appID the appID to set
	 */
	public void setAppID(Integer appID) {
		this.appID = appID;
	}
	/**
	 * 获取humanID
	 * @return the humanID
	 */
	public Integer getHumanID() {
		return humanID;
	}
	/**
	 * 设置humanID
	 * @param humanID the humanID to set
	 */
	public void setHumanID(Integer humanID) {
		this.humanID = humanID;
	}
	/**
	 * 获取proxyHumanID
	 * @return the proxyHumanID
	 */
	public Integer getProxyHumanID() {
		return proxyHumanID;
	}
	/**
	 * 设置proxyHumanID
	 * @param proxyHumanID the proxyHumanID to set
	 */
	public void setProxyHumanID(Integer proxyHumanID) {
		this.proxyHumanID = proxyHumanID;
	}
	/**
	 * 获取autoLogout
	 * @return the autoLogout
	 */
	public Integer getAutoLogout() {
		return autoLogout;
	}
	/**
	 * 设置autoLogout
	 * @param autoLogout the autoLogout to set
	 */
	public void setAutoLogout(Integer autoLogout) {
		this.autoLogout = autoLogout;
	}
	/**
	 * 获取proxyLimited
	 * @return the proxyLimited
	 */
	public Integer getProxyLimited() {
		return proxyLimited;
	}
	/**
	 * 设置proxyLimited
	 * @param proxyLimited the proxyLimited to set
	 */
	public void setProxyLimited(Integer proxyLimited) {
		this.proxyLimited = proxyLimited;
	}
	/**
	 * 获取proxyStart
	 * @return the proxyStart
	 */
	public String getProxyStart() {
		return proxyStart;
	}
	/**
	 * 设置proxyStart
	 * @param proxyStart the proxyStart to set
	 */
	public void setProxyStart(String proxyStart) {
		this.proxyStart = proxyStart;
	}
	/**
	 * 获取proxyEnd
	 * @return the proxyEnd
	 */
	public String getProxyEnd() {
		return proxyEnd;
	}
	/**
	 * 设置proxyEnd
	 * @param proxyEnd the proxyEnd to set
	 */
	public void setProxyEnd(String proxyEnd) {
		this.proxyEnd = proxyEnd;
	}
	/**
	 * 获取navItemIDs
	 * @return the navItemIDs
	 */
	public String getNavItemIDs() {
		return navItemIDs;
	}
	/**
	 * 设置navItemIDs
	 * @param navItemIDs the navItemIDs to set
	 */
	public void setNavItemIDs(String navItemIDs) {
		this.navItemIDs = navItemIDs;
	}
	
}
