/*
 * Fills a JDBC batch with one row per entry of procIds, numbering the rows consecutively from
 * newId and repeating actTypeName and actTypeId on every row.
 */
package cn.com.quaralio.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class ProcIdBatchSetter implements BatchPreparedStatementSetter {
	ProcIdBatchSetter(AdminDao adminDao, int newId, String[] procIds, String actTypeName, Integer actTypeId) {
		this.newId = newId;
		this.procIds = procIds;
		this.actTypeName = actTypeName;
		this.actTypeId = actTypeId;
	}
	public void setValues(PreparedStatement ps, int i) throws SQLException {
		// Row i gets newId + i, so newId 100 with three entries writes 100, 101 and 102.
		ps.setInt(1, newId + i);
		ps.setString(2,procIds[i]);
		ps.setString(3,actTypeName);
		ps.setInt(4, actTypeId);
	}
	public int getBatchSize() {
		return procIds.length;
	}
	final int newId;
	final String[] procIds;
	final String actTypeName;
	final Integer actTypeId;
}
