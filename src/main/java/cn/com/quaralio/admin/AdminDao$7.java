/*
 * Binds a Spring StoredProcedure to the given JdbcTemplate and procedure name, and keeps a
 * reference to the owning AdminDao.
 */
package cn.com.quaralio.admin;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class AdminDao$7 extends StoredProcedure {

    final AdminDao adminDao;

    AdminDao$7(AdminDao dao, JdbcTemplate template, String procedureName) {
        super(template, procedureName);
        this.adminDao = dao;
    }
}
