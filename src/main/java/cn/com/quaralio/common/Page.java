/*
 * Mutable bean describing one page: its numeric id and uuid, name, creation date, URL, HTML and
 * script bodies, comments, and integer settings for external link, centring, page type and mobile
 * or desktop visibility. Values pass straight through the getters and setters, with no validation
 * and no defaults beyond Java's.
 */
package cn.com.quaralio.common;

import java.util.Date;

public class Page {
	private int pageID;
	private String uuid;
	private String pageName;
	private Date createDate;
	private String pageUrl;
	/**
	 * isExternal, alignCenter, mobileVisible and desktopVisible are plain ints, so an unset value
	 * reads as 0 and any other integer is accepted.
	 */
	private int isExternal;
	/**
	 * Unlike the other numeric fields, pageType is an Integer, so it is null when never set, and
	 * unboxing it to int would then throw a NullPointerException.
	 */
	private Integer pageType;
	private String html;
	private String script;
	private int alignCenter;
	private int mobileVisible;
	private int desktopVisible;
	private String pageComments;
	
	public int getAlignCenter() {
		return alignCenter;
	}

	public void setAlignCenter(int alignCenter) {
		this.alignCenter = alignCenter;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(int isExternal) {
		this.isExternal = isExternal;
	}

	public Integer getPageType() {
		return pageType;
	}

	public void setPageType(Integer pageType) {
		this.pageType = pageType;
	}
	
	public int getMobileVisible() {
		return mobileVisible;
	}

	public void setMobileVisible(int mobileVisible) {
		this.mobileVisible = mobileVisible;
	}

	public int getDesktopVisible() {
		return desktopVisible;
	}

	public void setDesktopVisible(int desktopVisible) {
		this.desktopVisible = desktopVisible;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPageComments() {
		return pageComments;
	}

	public void setPageComments(String pageComments) {
		this.pageComments = pageComments;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
