/*
 * Wraps a call to the named stored procedure on the given JdbcTemplate; the AdminDao argument is
 * accepted but never stored.
 */
package cn.com.quaralio.admin;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class AdminProcedure10 extends StoredProcedure {
	AdminProcedure10(AdminDao adminDao, JdbcTemplate jdbcTemplate, String procedureName) {
		super(jdbcTemplate, procedureName);
	}
}
