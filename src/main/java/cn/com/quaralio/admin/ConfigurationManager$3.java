/*
 * Statement callback that binds a schedule task's name to parameter 1 and its action to parameter
 * 2, then executes the statement and returns null; the SQL belongs to the statement Spring hands
 * in.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.admin.bean.ScheduleTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;

class ConfigurationManager$3 implements PreparedStatementCallback<Object>{


	private final ConfigurationManager configurationManager;/*synthetic field*/


	final ScheduleTask task;


	public Object doInPreparedStatement(PreparedStatement preparedStatement) throws SQLException, DataAccessException {
		preparedStatement.setString(1, this.task.getTaskName());
		preparedStatement.setString(2, this.task.getTaskAction());
		preparedStatement.execute();
		return null;
	}

	ConfigurationManager$3(ConfigurationManager configurationManager, ScheduleTask scheduleTask) {
		this.configurationManager = configurationManager;
		this.task = scheduleTask;
	}
}
