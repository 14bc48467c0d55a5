/*
 * Feeds an array of ids into a Spring JDBC batch update, so the statement runs once per array
 * element.
 */
package cn.com.quaralio.form;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class BatchIdSetter implements BatchPreparedStatementSetter {
	final String[] idArr;
	final FormManager manager;
	
	BatchIdSetter(FormManager manager, String[] arr) {
		this.manager = manager;
		this.idArr = arr;
	}

	/**
	 * Binds the zero-based batch position first and that position's id second; for example, row 2
	 * gets (2, idArr[2]).
	 */
	public void setValues(PreparedStatement ps, int i) throws SQLException {
		ps.setInt(1, i);
		ps.setString(2, idArr[i]);
	}

	public int getBatchSize() {
		return idArr.length;
	}
}
