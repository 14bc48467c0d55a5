/*
 * Builds a JDBC CallableStatement for Spring from SQL text. Every entry of values is bound as an
 * input parameter, and each outTypes entry is registered as an output parameter placed after the
 * inputs.
 */
package cn.com.quaralio.common;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.core.CallableStatementCreator;

class CallableCreator implements CallableStatementCreator {

	final CommonDao dao;
	final String sql;
	final Object[] values;
	final int[] outTypes;

	public CallableCreator(CommonDao dao, String sql, Object[] values, int[] types) {
		this.dao = dao;
		this.sql = sql;
		this.values = values;
		this.outTypes = types;
	}

	public CallableStatement createCallableStatement(
			final Connection con) throws SQLException {
		CallableStatement cs = con.prepareCall(sql);
		// 设置参数值
		for (int i = 0; i < values.length; i++) {
			cs.setObject(i + 1, values[i]);
		}
		for (int i = 0; i < outTypes.length; i++) {
			// Out parameters are numbered after the inputs. With three values and two out types,
			// the inputs take indexes 1 to 3 and the outputs take 4 and 5, each typed by its
			// java.sql.Types code.
			cs.registerOutParameter(values.length + i + 1, outTypes[i]);
		}
		return cs;
	}
}
