/*
 * Carries the data of a finished upload: a string of file IDs, a record ID and a person ID, next
 * to the source and message given to the EventObject base. The three fields can be filled by the
 * five-argument constructor or later through setters; the shorter constructors leave them null.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.main.EventObject;

/** 文档上传后事件
 * 
 *
 */
public class FileUploadAfterEvent extends EventObject {
	/** 文件业务标识 **/
	private String fileIds;
	/** 业务记录标识 **/
	private Integer recId;
	/**  人员标识 **/
	private Integer humanId;

	public String getFileIds() {
		return fileIds;
	}

	public void setFileIds(String fileIds) {
		this.fileIds = fileIds;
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

	public FileUploadAfterEvent(Object source) {
		super(source);
	}

	public FileUploadAfterEvent(Object source, String msg) {
		super(source, msg);
	}

	public FileUploadAfterEvent(Object source, String msg, String fileIds, Integer recId, Integer humanId) {
		super(source, msg);
		this.fileIds=fileIds;
		this.recId=recId;
		this.humanId=humanId;
	}
	
}
