/*
 * Binds values to a prepared statement in array order and executes it through Spring, discarding
 * any result.
 */
package cn.com.quaralio.common;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;

class ValuesPreparedStatementCallback implements PreparedStatementCallback<Object> {

	final CommonDao dao;
	final Object[] values;
	ValuesPreparedStatementCallback(CommonDao dao, Object[] values) {
		this.dao = dao;
		this.values = values;
	}

	@Override
	public Object doInPreparedStatement(PreparedStatement ps)
			throws SQLException, DataAccessException {
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.execute();
		// The callback always returns null, so callers get no update count or result set back from
		// it.
		return null;
	}

}
