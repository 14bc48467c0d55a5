/*
 * A Spring StoredProcedure whose constructor passes the JdbcTemplate and procedure name upward and
 * stores the owning WorkflowDao.
 */
package cn.com.quaralio.workflow;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class WorkflowDaoProcedure9 extends StoredProcedure {

    final WorkflowDao workflowDao;
    
    WorkflowDaoProcedure9(WorkflowDao dao, JdbcTemplate template, String sql) {
        super(template, sql);
        workflowDao = dao;
    }

}
