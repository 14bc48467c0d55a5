/*
 * A StoredProcedure bound to a JdbcTemplate and a procedure name, holding a final reference to the
 * WorkflowManager that constructed it.
 */
package cn.com.quaralio.workflow;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class WorkflowManagerProcedure5 extends StoredProcedure {

    final WorkflowManager workflowManager;
    
    WorkflowManagerProcedure5(WorkflowManager manager, JdbcTemplate template, String sql) {
        super(template, sql);
        workflowManager = manager;
    }

}
