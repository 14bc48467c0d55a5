/*
 * Holds one queued conversion job: the source file, the output type passed to FileManager.convert,
 * and the path and name under which Worker uploads the converted file to the server of the
 * attached FileItem. Instances travel through the BlockingQueue that Worker reads. The getters and
 * setters whose names say Dest read and write the dst fields.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.common.FileItem;

import java.io.File;

class Task {
	private File srcFile;
	private String dstFileName;
	private String dstFilePath;
	private String convertOutType;
	private FileItem fileItem;

	public Task(File srcFile, String dstFileName, String dstFilePath, FileItem fileItem, String convertOutType) {
		this.srcFile = srcFile;
		this.dstFileName = dstFileName;
		this.dstFilePath = dstFilePath;
		this.fileItem = fileItem;
		this.convertOutType = convertOutType;
	}

	public File getSrcFile() {
		return srcFile;
	}

	public void setSrcFile(File srcFile) {
		this.srcFile = srcFile;
	}

	public String getDestFileName() {
		return dstFileName;
	}

	public void setDestFileName(String destFileName) {
		this.dstFileName = destFileName;
	}

	public String getDestFilePath() {
		return dstFilePath;
	}

	public void setDestFilePath(String destFilePath) {
		this.dstFilePath = destFilePath;
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	public String getConvertOutType() {
		return convertOutType;
	}

	public void setConvertOutType(String convertOutType) {
		this.convertOutType = convertOutType;
	}

}
