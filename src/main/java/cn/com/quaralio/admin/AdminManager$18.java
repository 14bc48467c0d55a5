/*
 * Callback for a callable statement with one string input. It binds procId, executes the call and
 * returns null, so the caller gets no result back.
 */
package cn.com.quaralio.admin;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;

class AdminManager$18 implements CallableStatementCallback<Object> {
	AdminManager$18(AdminManager jdbcdao, String s) {
		this.adminManager = jdbcdao;
		this.procId = s;
	}

	public Object doInCallableStatement(CallableStatement callablestatement)
			throws SQLException, DataAccessException {
		// procId goes to parameter 1, which the statement's call text must declare.
		callablestatement.setString(1, procId);
		callablestatement.execute();
		return null;
	}

	final String procId;
	final AdminManager adminManager;
}
