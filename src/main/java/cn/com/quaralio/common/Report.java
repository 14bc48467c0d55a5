/*
 * Mutable bean for a report: a boxed ID, a name and a separate Chinese display name.
 */
package cn.com.quaralio.common;

/**
 * 报表
 */
public class Report {
	/**
	 * The boxed reportID reads null when it was never set.
	 */
	private Integer reportID;
	private String reportName;
	private String reportCnName;

	public Integer getReportID() {
		return reportID;
	}

	public void setReportID(Integer reportID) {
		this.reportID = reportID;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportCnName() {
		return reportCnName;
	}

	public void setReportCnName(String reportCnName) {
		this.reportCnName = reportCnName;
	}
}
