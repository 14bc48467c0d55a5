package cn.com.quaralio.main.bean;

/**
 * notify 实体
 */
public class Notify {
	String uuid;
	String notifyType;
	String dataSqlExpr;
	String toExpr;
	String subjectExpr;
	String contentExpr;
	/**
	 * 获取uuid
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	/**
	 * 设置uuid
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * 获取notifyType
	 * @return the notifyType
	 */
	public String getNotifyType() {
		return notifyType;
	}
	/**
	 * 设置notifyType
	 * @param notifyType the notifyType to set
	 */
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	/**
	 * 获取dataSqlExpr
	 * @return the dataSqlExpr
	 */
	public String getDataSqlExpr() {
		return dataSqlExpr;
	}
	/**
	 * 设置dataSqlExpr
	 * @param dataSqlExpr the dataSqlExpr to set
	 */
	public void setDataSqlExpr(String dataSqlExpr) {
		this.dataSqlExpr = dataSqlExpr;
	}
	/**
	 * 获取toExpr
	 * @return the toExpr
	 */
	public String getToExpr() {
		return toExpr;
	}
	/**
	 * 设置toExpr
	 * @param toExpr the toExpr to set
	 */
	public void setToExpr(String toExpr) {
		this.toExpr = toExpr;
	}
	/**
	 * 获取subjectExpr
	 * @return the subjectExpr
	 */
	public String getSubjectExpr() {
		return subjectExpr;
	}
	/**
	 * 设置subjectExpr
	 * @param subjectExpr the subjectExpr to set
	 */
	public void setSubjectExpr(String subjectExpr) {
		this.subjectExpr = subjectExpr;
	}
	/**
	 * 获取contentExpr
	 * @return the contentExpr
	 */
	public String getContentExpr() {
		return contentExpr;
	}
	/**
	 * 设置contentExpr
	 * @param contentExpr the contentExpr to set
	 */
	public void setContentExpr(String contentExpr) {
		this.contentExpr = contentExpr;
	}		
}
