/*
 * Stored procedure object built on the given template and procedure name, keeping the owning
 * manager.
 */
package cn.com.quaralio.admin;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class AdminManager$6 extends StoredProcedure {
	AdminManager$6(AdminManager jdbcdao, JdbcTemplate jdbctemplate, String s) {
		super(jdbctemplate, s);
		this.adminManager = jdbcdao;
	}

	final AdminManager adminManager;
}
