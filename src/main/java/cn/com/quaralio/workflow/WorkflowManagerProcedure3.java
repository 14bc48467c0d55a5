/*
 * A Spring StoredProcedure subclass. Its constructor passes the JdbcTemplate and procedure name to
 * the superclass and keeps the given WorkflowManager.
 */
package cn.com.quaralio.workflow;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class WorkflowManagerProcedure3 extends StoredProcedure {

    final WorkflowManager workflowManager;
    
    WorkflowManagerProcedure3(WorkflowManager manager, JdbcTemplate template, String sql) {
        super(template, sql);
        workflowManager = manager;
    }

}
