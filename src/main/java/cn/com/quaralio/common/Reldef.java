/*
 * Mutable bean for a business relation definition. It links a source business to a destination
 * business, by int ID and by name, within a group and view. It also carries several int settings,
 * a stored procedure name, a display order and a java.sql.Timestamp creation date. Every field has
 * a plain getter and setter, and no field is checked.
 */
package cn.com.quaralio.common;

import java.sql.Timestamp;

/**
 * 业务关联定义
 */
public class Reldef {
	private int relDefId;
	private String relDefName;
	private int groupId;
	private int srcBizId;
	private String srcBizName;
	private int dstBizId;
	private String dstBizName;
	private int viewId;
	/**
	 * These four settings are ints and read 0 when not set.
	 */
	private int fetchDoc;
	private int delDoc;
	private int createProc;
	private int useStoredProc;
	/**
	 * The field and its accessors keep the spelling stroedProcName, so any mapping by property
	 * name must use that spelling.
	 */
	private String stroedProcName;
	private int disporder;
	/**
	 * createDate is a java.sql.Timestamp rather than java.util.Date and is null until set.
	 */
	private Timestamp createDate;

	public int getRelDefId() {
		return relDefId;
	}

	public void setRelDefId(int relDefId) {
		this.relDefId = relDefId;
	}

	public String getRelDefName() {
		return relDefName;
	}

	public void setRelDefName(String relDefName) {
		this.relDefName = relDefName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getSrcBizId() {
		return srcBizId;
	}

	public void setSrcBizId(int srcBizId) {
		this.srcBizId = srcBizId;
	}

	public String getSrcBizName() {
		return srcBizName;
	}

	public void setSrcBizName(String srcBizName) {
		this.srcBizName = srcBizName;
	}

	public int getDstBizId() {
		return dstBizId;
	}

	public void setDstBizId(int dstBizId) {
		this.dstBizId = dstBizId;
	}

	public String getDstBizName() {
		return dstBizName;
	}

	public void setDstBizName(String dstBizName) {
		this.dstBizName = dstBizName;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public int getFetchDoc() {
		return fetchDoc;
	}

	public void setFetchDoc(int fetchDoc) {
		this.fetchDoc = fetchDoc;
	}

	public int getDelDoc() {
		return delDoc;
	}

	public void setDelDoc(int delDoc) {
		this.delDoc = delDoc;
	}

	public int getCreateProc() {
		return createProc;
	}

	public void setCreateProc(int createProc) {
		this.createProc = createProc;
	}

	public int getUseStoredProc() {
		return useStoredProc;
	}

	public void setUseStoredProc(int useStoredProc) {
		this.useStoredProc = useStoredProc;
	}

	public String getStroedProcName() {
		return stroedProcName;
	}

	public void setStroedProcName(String stroedProcName) {
		this.stroedProcName = stroedProcName;
	}

	public int getDisporder() {
		return disporder;
	}

	public void setDisporder(int disporder) {
		this.disporder = disporder;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}
}
