/*
 * Binds statement parameters for Spring. The first parameter is text written as a CLOB through the
 * DAO's lob handler, and the rest are bound as plain objects.
 */
package cn.com.quaralio.common;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementSetter;

class LobParamsSetter implements PreparedStatementSetter {

	final CommonDao dao;
	final Object[] params;
	LobParamsSetter(CommonDao dao, Object[] params) {
		this.dao = dao;
		this.params = params;
	}

	/**
	 * params[0] must be a String or null, because the cast throws ClassCastException for any other
	 * type.
	 */
	@Override
	public void setValues(PreparedStatement ps) throws SQLException {
		// clob set
		dao.lobHandler.getLobCreator().setClobAsString(ps, 1,
			(String) params[0]);
		// The loop starts at 1 because params[0] already took index 1. Each params[i] goes to
		// index i + 1, so the parameter positions follow the array order.
		for (int i = 1; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}
}
