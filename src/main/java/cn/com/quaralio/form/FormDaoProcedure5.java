/*
 * Wraps a named stored procedure on the given JdbcTemplate through Spring's StoredProcedure and
 * keeps a reference to its FormDao.
 */
package cn.com.quaralio.form;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class FormDaoProcedure5 extends StoredProcedure {
	final FormDao dao;

	FormDaoProcedure5(FormDao dao, JdbcTemplate jdbcTemplate, String className) {
		super(jdbcTemplate, className);
		this.dao = dao;
	}
}
