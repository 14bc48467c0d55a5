/*
 * Spring repository that runs parameterized SQL through the inherited CommonDao helpers. It reads
 * active logon rows and application right counts, loads an application's parameters into an
 * Application object, and appends logon results to a log table.
 */
package cn.com.quaralio.application;

import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 应用系统：登录记录、应用权限和应用参数的数据访问
 */
@Repository
public class AppDao extends CommonDao {

	/** 用户在应用中仍处于活动状态的登录记录，最近的在前 **/
	public List<Map<String, Object>> getActiveLogons(Integer humanID, Integer applicationID) {
		return queryForList("SELECT * FROM tbLogon WHERE humanID = ? AND applicationID = ? AND active = 1 ORDER BY logonTime DESC",
				new Object[] { humanID, applicationID });
	}

	/** 用户拥有该应用权限的条数 **/
	public Integer hasAppRight(Integer applicationID, Integer humanID) {
		// Returns the number of matching right rows rather than a boolean, so callers must compare
		// it with 0; for example, two duplicate grants give 2.
		return queryForObject("SELECT COUNT(*) FROM tbAppRight WHERE applicationID = ? AND humanID = ?",
				new Object[] { applicationID, humanID }, Integer.class);
	}

	/** 将应用参数读入应用对象 **/
	public void loadParams(Application app) {
		List<Map<String, Object>> params = queryForList("SELECT paramName, paramValue FROM tbAppParam WHERE applicationID = ?",
				new Object[] { app.getApplicationID() });
		// Each row calls setParam, so if two rows share a paramName, the later row returned
		// overwrites the earlier value in the map.
		for (Map<String, Object> param : params) {
			app.setParam((String) param.get("paramName"), (String) param.get("paramValue"));
		}
	}

	/** 记录一次登录的结果 **/
	public void updateLogonInfo(Integer humanID, Integer applicationID, String logonIP, Integer logonResult) {
		// The logon time comes from the application server's clock at insert time, not from the
		// database.
		update("INSERT INTO tbLogonLog (humanID, applicationID, logonIP, logonResult, logonTime) VALUES (?, ?, ?, ?, ?)",
				new Object[] { humanID, applicationID, logonIP, logonResult, new Date() });
	}
}
