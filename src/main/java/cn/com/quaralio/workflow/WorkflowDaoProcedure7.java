/*
 * A Spring StoredProcedure subclass. The constructor forwards the template and procedure name to
 * the superclass and records the WorkflowDao.
 */
package cn.com.quaralio.workflow;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class WorkflowDaoProcedure7 extends StoredProcedure {

    final WorkflowDao workflowDao;
    
    WorkflowDaoProcedure7(WorkflowDao dao, JdbcTemplate template, String sql) {
        super(template, sql);
        workflowDao = dao;
    }

}
