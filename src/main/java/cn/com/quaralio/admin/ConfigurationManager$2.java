/*
 * Statement callback that binds a schedule task's name and a key-value's key as the first two
 * parameters and an optional third string, then executes the statement and returns null.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.admin.bean.ScheduleTask;
import cn.com.quaralio.common.KeyValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;

class ConfigurationManager$2 implements PreparedStatementCallback<Object>{


	private final ConfigurationManager configurationManager;/*synthetic field*/


	final ScheduleTask scheduleTask;


	final KeyValue keyValue;


	final String value;


	public Object doInPreparedStatement(PreparedStatement preparedStatement) throws SQLException, DataAccessException {
		preparedStatement.setString(1, this.scheduleTask.getTaskName());
		preparedStatement.setString(2, this.keyValue.getKey());
		// isNotBlank treats null, empty and whitespace-only strings alike, so in all three cases
		// this callback does not bind parameter 3.
		if (StringUtils.isNotBlank(this.value)) {
			preparedStatement.setString(3, this.value);
		}
		preparedStatement.execute();
		return null;
	}

	ConfigurationManager$2(ConfigurationManager configurationManager, ScheduleTask scheduleTask, KeyValue keyValue, String str) {
		this.configurationManager = configurationManager;
		this.scheduleTask = scheduleTask;
		this.keyValue = keyValue;
		this.value = str;
	}
}
