/*
 * Stored procedure object created on the given JdbcTemplate and procedure name, holding the outer
 * manager.
 */
package cn.com.quaralio.admin;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class AdminManager$16 extends StoredProcedure {
	AdminManager$16(AdminManager admindao, JdbcTemplate jdbctemplate,
			String s) {
		super(jdbctemplate, s);

		this.adminManager = admindao;
	}

	final AdminManager adminManager;
}
