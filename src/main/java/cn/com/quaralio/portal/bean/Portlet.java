/*
 * Describes one portlet placed on a portal page as a plain bean with a getter and setter per
 * field. uuid identifies this placement, while portletID names which portlet is shown and
 * portletNavID its navigation. rowIndex and colIndex give its grid cell. The options text is
 * stored as given, with no parsing here.
 */
package cn.com.quaralio.portal.bean;

/**
 * 门户页上的一个portlet项
 */
public class Portlet {
	private String uuid;            //portlet项ID
	private int portletID;          //portlet ID
	private int portletNavID;       //所属portlet导航ID
	private String title;           //标题
	private String url;             //内容地址
	private int rowIndex;           //所在行
	private int colIndex;           //所在列
	private String options;         //选项

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getPortletID() {
		return portletID;
	}
	public void setPortletID(int portletID) {
		this.portletID = portletID;
	}
	public int getPortletNavID() {
		return portletNavID;
	}
	public void setPortletNavID(int portletNavID) {
		this.portletNavID = portletNavID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	public int getColIndex() {
		return colIndex;
	}
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String options) {
		this.options = options;
	}
}
