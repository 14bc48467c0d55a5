package cn.com.quaralio.admin;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class AdminProcedure2 extends StoredProcedure {
	AdminProcedure2(AdminDao adminDao, JdbcTemplate jdbcTemplate, String procedureName) {
		super(jdbcTemplate, procedureName);
	}
}
