/*
 * Carries the data of a finished file deletion: the file's string ID, a record ID and a person ID,
 * next to the source and message given to the EventObject base. The three fields can be filled by
 * the five-argument constructor or later through setters; the shorter constructors leave them
 * null.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.main.EventObject;

/** 文档删除后事件
 * 
 *
 */
public class FileDeleteAfterEvent extends EventObject {
	/** 文件业务标识 **/
	private String fileId;
	/** 业务记录标识 **/
	private Integer recId;
	/**  人员标识 **/
	private Integer humanId;
	

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public Integer getRecId() {
		return recId;
	}

	public void setRecId(Integer recId) {
		this.recId = recId;
	}

	public Integer getHumanId() {
		return humanId;
	}

	public void setHumanId(Integer humanId) {
		this.humanId = humanId;
	}

	public FileDeleteAfterEvent(Object source) {
		super(source);
	}

	public FileDeleteAfterEvent(Object source, String msg) {
		super(source, msg);
	}

	public FileDeleteAfterEvent(Object source, String msg, String fileId, Integer recId, Integer humanId) {
		super(source, msg);
		this.fileId=fileId;
		this.recId=recId;
		this.humanId=humanId;
	}
	
}
