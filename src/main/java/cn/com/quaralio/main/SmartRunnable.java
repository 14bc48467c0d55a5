package cn.com.quaralio.main;

import cn.com.quaralio.common.ResultInfo;

import java.util.Map;

/**
 * 智能执行接口
 */
public  interface SmartRunnable {
	public ResultInfo run(Map<String,Object> params);
}
