/*
 * Holds one application's ID, code and a name-to-value parameter map, which AppDao.loadParams
 * fills through setParam.
 */
package cn.com.quaralio.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序（功能模块）及其参数配置
 */
public class Application {
	private int applicationID;
	private String appCode;
	/**
	 * The map is created with the object, so getParam never meets a null map and returns null for
	 * an unknown name.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	public int getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(int applicationID) {
		this.applicationID = applicationID;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * Returns the live map itself, so changes made through it show up in getParam.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public void setParam(String name, String value) {
		// Putting an existing name replaces its earlier value.
		params.put(name, value);
	}
}
