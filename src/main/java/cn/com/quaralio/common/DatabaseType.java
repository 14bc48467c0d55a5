/*
 * Database kinds the code can tell apart, with OTHER for anything not listed.
 */
package cn.com.quaralio.common;

/**
 * 数据库类型
 */
public enum DatabaseType {
	ORACLE, SQLSERVER, ACCESS, OTHER
}
