/*
 * Batch setter that pairs values[i] (parameter 1) with ids[i] (parameter 2) for each index.
 */
package cn.com.quaralio.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class AdminManager$5 implements BatchPreparedStatementSetter {
	AdminManager$5(AdminManager jdbcdao, String as[], int ai[]) {
		this.adminManager = jdbcdao;
		this.values = as;
		this.ids = ai;
	}

	public void setValues(PreparedStatement ps, int i) throws SQLException {
		ps.setString(1, values[i]);
		ps.setInt(2, ids[i]);
	}

	/**
	 * The size follows ids, so values must be at least as long.
	 */
	public int getBatchSize() {
		return ids.length;
	}

	final String values[];
	final int ids[];
	final AdminManager adminManager;
}
