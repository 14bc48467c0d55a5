/*
 * Mutable bean describing a file held on a file server: its ID, folder, user-facing name, stored
 * name, path, server ID, size, owner, order, conversion state and last update time. The serverID
 * is the key that FileManager uses to pick a configured root.
 */
package cn.com.quaralio.common;

import java.util.Date;

/**
 * 文件信息（文件服务器上保存的文件）
 */
public class FileItem {
	private String fileID;
	private String folderID;
	private String fileName;
	private String storeFileName;
	private String filePath;
	private String serverID;
	/**
	 * The size is a long, so files over 2 GB fit.
	 */
	private long fileSize;
	/**
	 * humanID and disporder are ints and default to 0 when unset.
	 */
	private int humanID;
	private int disporder;
	/**
	 * converted is boxed, so it can be null when no conversion state was recorded.
	 */
	private Integer converted;
	private Date lastUpdate;

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFolderID() {
		return folderID;
	}

	public void setFolderID(String folderID) {
		this.folderID = folderID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStoreFileName() {
		return storeFileName;
	}

	public void setStoreFileName(String storeFileName) {
		this.storeFileName = storeFileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getHumanID() {
		return humanID;
	}

	public void setHumanID(int humanID) {
		this.humanID = humanID;
	}

	public int getDisporder() {
		return disporder;
	}

	public void setDisporder(int disporder) {
		this.disporder = disporder;
	}

	public Integer getConverted() {
		return converted;
	}

	public void setConverted(Integer converted) {
		this.converted = converted;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
