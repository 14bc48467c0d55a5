/*
 * Stored procedure object bound to the given JdbcTemplate and procedure name, keeping a reference
 * to the creating manager.
 */
package cn.com.quaralio.admin;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class AdminManager$11 extends StoredProcedure {

	 AdminManager$11(AdminManager admindao, JdbcTemplate jdbctemplate,
			String s) {
		super(jdbctemplate, s);
		adminManager = admindao;
	}

	final AdminManager adminManager;
}
