/*
 * Base for scheduled tasks. Subclasses implement run. runScheduleRunnable calls run with null
 * params and, when logToDb is set and setLogTemplate has supplied a template, inserts one
 * tbScheduleTaskLog row with a fresh UUID, the result code and message, and the start and end
 * times.
 */
package cn.com.quaralio.main;

import cn.com.quaralio.common.ResultInfo;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 智能执行接口
 */
public abstract class SmartRunnable {
	// 计划任务的ID
	public String intId;
	// 是否将执行结果记入计划任务日志表
	public boolean logToDb;
	// 写计划任务日志所用的JdbcTemplate，由MainDao初始化时设置
	private static JdbcTemplate logTemplate;

	public abstract ResultInfo run(Map<String,Object> params);

	static void setLogTemplate(JdbcTemplate template) {
		logTemplate = template;
	}

	/**
	 * 按计划执行任务，logToDb为true时将执行结果记入计划任务日志
	 */
	public static ResultInfo runScheduleRunnable(SmartRunnable runnable) {
		// The start time is taken before run, so the logged interval covers the whole execution.
		Date startTime = new Date();
		ResultInfo resultInfo = runnable.run(null);
		if (runnable.logToDb && logTemplate != null) {
			logTemplate.update("INSERT INTO tbScheduleTaskLog (taskID, logID, code, message, startTime, endTime) VALUES (?, ?, ?, ?, ?, ?)",
					runnable.intId, UUID.randomUUID().toString(), resultInfo.getCode(), resultInfo.getMessage(), startTime, new Date());
		}
		return resultInfo;
	}
}
