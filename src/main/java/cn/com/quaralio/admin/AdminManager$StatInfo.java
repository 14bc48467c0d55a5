/*
 * Holds one table's copy statistics. The worker thread and its extractor set the fields directly,
 * with times in milliseconds.
 */
package cn.com.quaralio.admin;

/**
 * 导数据时的计数对象
 */
class AdminManager$StatInfo {
	long start;
	long end;
	Integer count;
	String tableName;
	Integer updateCount;
	long usedTime;
	String error;

	AdminManager$StatInfo(AdminManager admindao) {
		this.adminManager = admindao;
	}

	final AdminManager adminManager;
}
