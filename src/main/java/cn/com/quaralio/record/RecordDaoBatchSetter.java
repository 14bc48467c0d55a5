/*
 * Supplies the parameters for a Spring JDBC batch that runs the statement once per entry of
 * fieldsArr. Every entry shares the same three IDs and differs only in its field string and its
 * position.
 */
package cn.com.quaralio.record;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**
 * 批处理的语句设值
 */
class RecordDaoBatchSetter implements BatchPreparedStatementSetter {
	final int listID;
	final int humanID;
	final int viewID;
	final String[] fieldsArr;
	final RecordDao recordDao;

	RecordDaoBatchSetter(RecordDao recordDao, int listID, int humanID, int viewID, String[] fieldsArr) {
		this.recordDao = recordDao;
		this.listID = listID;
		this.humanID = humanID;
		this.viewID = viewID;
		this.fieldsArr = fieldsArr;
	}

	public void setValues(PreparedStatement ps, int i) throws SQLException {
		ps.setInt(1, this.listID);
		ps.setInt(2, this.humanID);
		ps.setInt(3, this.viewID);
		ps.setString(4, this.fieldsArr[i]);
		// Position is 1-based, so the third field (i = 2) is bound as 3.
		ps.setInt(5, i + 1);
	}

	public int getBatchSize() {
		// An empty array gives a batch of zero statements.
		return this.fieldsArr.length;
	}
}
