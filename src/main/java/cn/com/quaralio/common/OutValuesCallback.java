/*
 * Executes a callable statement for Spring and returns count consecutive parameter values read
 * back from it, starting at startIndex.
 */
package cn.com.quaralio.common;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;

class OutValuesCallback implements CallableStatementCallback<Object[]> {
	final CommonDao dao;
	int startIndex;
	int count;
	OutValuesCallback(CommonDao dao, int startIndex, int count) {
		this.dao = dao;
		this.startIndex = startIndex;
		this.count = count;
	}

	@Override
	public Object[] doInCallableStatement(CallableStatement cs)
			throws SQLException, DataAccessException {
		cs.execute();
		// A count of 0 yields an empty array, but the statement still executes.
		Object[] os = new Object[count];
		for (int i = 0; i < os.length; i++) {
			// This reads indexes startIndex to startIndex + count - 1. For a statement laid out as
			// in CallableCreator with two inputs and two outputs, the outputs are read with
			// startIndex 3 and count 2.
			os[i] = cs.getObject(startIndex + i);
		}
		return os;
	}

}
