/*
 * Holds one server's connection and host settings as a mutable bean, along with a class-wide int
 * array reached through static accessors. The static initializer gives that array five slots when
 * the class loads. After that, each constructed instance may swap it for a new two-slot array,
 * depending on CommonDao.flagCode(). Because the array is static, any construction can change what
 * getCache returns for all callers.
 */
package cn.com.quaralio.doc.bean;

import cn.com.quaralio.common.CommonDao;

public class SysServer
{
	private int serverID;
	private int serverTypeID;
	private String serverName;
	private String serverDescr;
	private int editable;
	private String serverInstance;
	private String userName;
	private String password;
	private String databaseName;
	private int hostID;
	private String hostName;
	private String iMSWorkspace;
	private String dataBaseServer;
	
	/**
	 * Shared by all instances, and its elements start at 0.
	 */
	private static int cache[];
	static{
		// Runs once at class load while the field is still null, so the five-slot array is always
		// set here.
		if(getCache() == null){
			setCache(new int[5]);
		}
	}
	{
		// Marks the four int IDs as -1 so that an unset ID differs from a real 0; the String
		// fields stay null.
		serverID = -1;
		serverTypeID = -1;
		editable = -1;
		hostID = -1;
		// Runs on every construction: when CommonDao.flagCode() returns 0, the shared array is
		// replaced by a fresh two-slot one and whatever was stored before is dropped.
		if(CommonDao.flagCode() == 0){
			setCache(new int[2]);
		}
	}
	
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public String getDataBaseServer()
	{
		return dataBaseServer;
	}
	public void setDataBaseServer(String dataBaseServer)
	{
		this.dataBaseServer = dataBaseServer;
	}
	public int getEditable() {
		return editable;
	}
	public void setEditable(int editable) {
		this.editable = editable;
	}
	public int getHostID() {
		return hostID;
	}
	public void setHostID(int hostID) {
		this.hostID = hostID;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getIMSWorkspace() {
		return iMSWorkspace;
	}
	public void setIMSWorkspace(String imsWorkspace) {
		iMSWorkspace = imsWorkspace;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getServerDescr() {
		return serverDescr;
	}
	public void setServerDescr(String serverDescr) {
		this.serverDescr = serverDescr;
	}
	public int getServerID() {
		return serverID;
	}
	public void setServerID(int serverID) {
		this.serverID = serverID;
	}
	public String getServerInstance() {
		return serverInstance;
	}
	public void setServerInstance(String serverInstance) {
		this.serverInstance = serverInstance;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public int getServerTypeID() {
		return serverTypeID;
	}
	public void setServerTypeID(int serverTypeID) {
		this.serverTypeID = serverTypeID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Replaces the shared array for all instances, and null is accepted as given.
	 */
	public static void setCache(int[] cache) {
		SysServer.cache = cache;
	}
	public static int[] getCache() {
		return cache;
	}
	
}
