/*
 * Wraps the named stored procedure on the given JdbcTemplate through Spring's StoredProcedure and
 * keeps a reference to its FormManager.
 */
package cn.com.quaralio.form;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class FormManagerProcedure extends StoredProcedure {
	final FormManager manager;

	FormManagerProcedure(FormManager manager, JdbcTemplate jdbcTemplate, String procedureName) {
		super(jdbcTemplate, procedureName);
		this.manager = manager;
    }
}
