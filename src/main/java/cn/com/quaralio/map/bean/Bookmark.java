/*
 * Holds one saved map view: its ID, its name, the operator's ID, the map extent kept as a string
 * and a creation date, each read and written through a plain getter and setter with no checks.
 */
package cn.com.quaralio.map.bean;

import java.util.Date;

public class Bookmark 
{
	private String bookmarkID;// 书签ID
	private String bookmarkName;// 书签名
	/**
	 * Boxed Integer, so it stays null until a setter assigns it.
	 */
	private Integer humanID;// 操作人ID
	private String extent;// 地图的范围信息
	private Date createDate;// 创建时间

	public String getBookmarkID() {
		return bookmarkID;
	}

	public void setBookmarkID(String bookmarkID) {
		this.bookmarkID = bookmarkID;
	}

	public String getBookmarkName() {
		return bookmarkName;
	}

	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}

	public Integer getHumanID() {
		return humanID;
	}

	public void setHumanID(Integer humanID) {
		this.humanID = humanID;
	}

	public String getExtent() {
		return extent;
	}

	public void setExtent(String extent) {
		this.extent = extent;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
