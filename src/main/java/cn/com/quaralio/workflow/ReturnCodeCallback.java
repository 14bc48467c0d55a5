/*
 * Executes a stored procedure whose first parameter is an integer output and returns that value as
 * a status code. Input 2 is always fixed at 0 and input 3 carries recId.
 */
package cn.com.quaralio.workflow;

import java.sql.Types;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;

/**调用存储过程,返回第1个输出参数中的状态码*/
class ReturnCodeCallback implements CallableStatementCallback<Integer> {

    final int recId;
    final WorkflowDao workflowDao;
    
    ReturnCodeCallback(WorkflowDao dao, int recId) {
        workflowDao = dao;
        this.recId = recId;
    }

    /**调用存储过程,返回第1个输出参数中的状态码*/
    @Override
    public Integer doInCallableStatement(java.sql.CallableStatement cs) throws java.sql.SQLException, DataAccessException {
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 0);
        cs.setInt(3, recId);
        cs.execute();
        // A SQL NULL output is returned as 0 by getInt.
        return cs.getInt(1);
    }

}
