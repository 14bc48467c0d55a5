/*
 * Event that carries a report id, a record id, a uuid and an output file path, on top of the
 * source and action kept by EventObject. Values come from the full constructor or from the
 * setters.
 */
package cn.com.quaralio.report;

import cn.com.quaralio.main.EventObject;

public class ReportEvent extends EventObject {
	protected int reportID;

	protected int recID;

	protected String uuid;

	protected String outputFilePath;

	/**
	 * Both ids start at 0, and uuid and outputFilePath start as null, until the setters are
	 * called.
	 */
	public ReportEvent(Object source, String action) {
		super(source, action);
	}

	public ReportEvent(Object obj, String action, int reportID, int recID, String uuid, String outputFilePath) {
		super(obj, action);
		this.recID = recID;
		this.uuid = uuid;
		this.reportID = reportID;
		this.outputFilePath = outputFilePath;
	}
	public int getRecID() {
		return recID;
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}
	
}
