/*
 * Fills a batch statement whose seven placeholders all take the same entry of procIds, one batch
 * row per entry.
 */
package cn.com.quaralio.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class ProcIdRepeatBatchSetter implements BatchPreparedStatementSetter {
	ProcIdRepeatBatchSetter(AdminDao adminDao, String[] procIds) {
		this.procIds = procIds;
	}
	public void setValues(PreparedStatement ps, int i) throws SQLException {
		ps.setString(1,procIds[i]);
		ps.setString(2,procIds[i]);
		ps.setString(3,procIds[i]);
		ps.setString(4,procIds[i]);
		ps.setString(5,procIds[i]);
		ps.setString(6,procIds[i]);
		ps.setString(7,procIds[i]);
	}

	/**
	 * The batch size equals the array length, so an empty array runs no rows.
	 */
	public int getBatchSize() {
		return procIds.length;
	}

	final String[] procIds;

}
