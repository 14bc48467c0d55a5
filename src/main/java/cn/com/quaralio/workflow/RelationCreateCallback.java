/*
 * Calls a stored procedure through Spring's CallableStatementCallback. It binds a relation
 * definition id, source and destination record ids, a uuids string and a human id to parameters
 * 1–5, then returns the integer the procedure writes to parameter 6.
 */
package cn.com.quaralio.workflow;

import java.sql.Types;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;

/**以关联定义、源/目标流程实例等参数调用存储过程,返回输出参数中的结果*/
class RelationCreateCallback implements CallableStatementCallback<Integer> {

    final int relDefId;
    final int srcRecId;
    final int dstRecId;
    final String uuids;
    final int humanId;
    final WorkflowDao workflowDao;
    
    RelationCreateCallback(WorkflowDao dao, int relDefId, int srcRecId, int dstRecId, String uuids, int humanId) {
        workflowDao = dao;
        this.relDefId = relDefId;
        this.srcRecId = srcRecId;
        this.dstRecId = dstRecId;
        this.uuids = uuids;
        this.humanId = humanId;
    }

    /**以关联定义、源/目标流程实例等参数调用存储过程,返回输出参数中的结果*/
    @Override
    public Integer doInCallableStatement(java.sql.CallableStatement cs) throws java.sql.SQLException, DataAccessException {
        cs.setInt(1, relDefId);
        cs.setInt(2, srcRecId);
        cs.setInt(3, dstRecId);
        cs.setString(4, uuids);
        cs.setInt(5, humanId);
        // The output must be registered before execute(). Under standard JDBC, getInt(6) gives 0
        // if the procedure leaves the output SQL NULL, so 0 cannot be told apart from a missing
        // value.
        cs.registerOutParameter(6,Types.INTEGER);
        cs.execute();
        return cs.getInt(6);
    }

}
