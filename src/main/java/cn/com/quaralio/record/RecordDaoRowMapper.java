/*
 * Fills the caller's map from each result row, keying column 2 by column 1, and returns null per
 * row because the map carries the result.
 */
package cn.com.quaralio.record;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

class RecordDaoRowMapper implements RowMapper<Object> {
	final Map actSubTypes;
	final RecordDao recordDao;

	RecordDaoRowMapper(RecordDao recordDao, Map actSubTypes) {
		this.recordDao = recordDao;
		this.actSubTypes = actSubTypes;
	}

	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Duplicate keys overwrite, so the last row for a key wins.
		this.actSubTypes.put(rs.getInt(1), rs.getInt(2));
		return null;
	}
}
