/*
 * Holds one news item as a plain data carrier with a getter and setter per field, and no logic of
 * its own. The expired and published flags are stored as given and are never derived here from
 * validFrom, validTo or publishDate, so whatever fills the bean must keep them consistent with
 * those dates. publisherId is an Integer and may be null, while the int flags and dispOrder
 * default to 0 when they are not set.
 */
package cn.com.quaralio.news.bean;

import java.util.Date;

/**
 * 新闻
 */
public class News {
	private String newsId;          //新闻ID
	private String columnId;        //所属栏目ID
	private String title;           //标题
	private String content;         //正文
	private Integer publisherId;    //发布人ID
	private String publisher;       //发布人姓名
	private Date publishDate;       //发布时间
	private Date validFrom;         //有效期开始
	private Date validTo;           //有效期结束
	/**
	 * Set only through setExpired; nothing in this class compares validTo with the current time.
	 */
	private int expired;            //是否过期：1过期
	private int published;          //是否已发布：1已发布
	/**
	 * Defaults to 0 for a new bean, so unordered items tie at 0.
	 */
	private int dispOrder;          //显示顺序

	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getPublisherId() {
		return publisherId;
	}
	public void setPublisherId(Integer publisherId) {
		this.publisherId = publisherId;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	public Date getValidFrom() {
		return validFrom;
	}
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}
	public Date getValidTo() {
		return validTo;
	}
	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
	public int getExpired() {
		return expired;
	}
	public void setExpired(int expired) {
		this.expired = expired;
	}
	public int getPublished() {
		return published;
	}
	public void setPublished(int published) {
		this.published = published;
	}
	public int getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}
}
