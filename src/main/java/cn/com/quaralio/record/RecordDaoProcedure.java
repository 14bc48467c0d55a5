/*
 * Binds a named stored procedure to the given JdbcTemplate through Spring's StoredProcedure base
 * and keeps a reference to the owning RecordDao.
 */
package cn.com.quaralio.record;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class RecordDaoProcedure extends StoredProcedure {
	final RecordDao recordDao;

	RecordDaoProcedure(RecordDao recordDao, JdbcTemplate jdbcTemplate, String name) {
		super(jdbcTemplate, name);
		this.recordDao = recordDao;
	}
}
