/*
 * Runs a stored procedure with source record, destination record and part ids as inputs 1–3. Its
 * two outputs, an integer code at 4 and a text message at 5, are packed into a new ResultInfo.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.common.ResultInfo;

import java.sql.Types;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;

/**调用存储过程,将输出的代码和消息封装为ResultInfo*/
class ResultInfoCallback implements CallableStatementCallback<ResultInfo> {

    final int srcRecId;
    final int dstRecId;
    final int partId;
    final WorkflowDao workflowDao;
    
    ResultInfoCallback(WorkflowDao dao, int srcRecId, int dstRecId, int partId) {
        workflowDao = dao;
        this.srcRecId = srcRecId;
        this.dstRecId = dstRecId;
        this.partId = partId;
    }

    /**调用存储过程,将输出的代码和消息封装为ResultInfo*/
    @Override
    public ResultInfo doInCallableStatement(java.sql.CallableStatement cs) throws java.sql.SQLException, DataAccessException {
        cs.setInt(1, srcRecId);
        cs.setInt(2, dstRecId);
        cs.setInt(3, partId);
        // These positions must match the placeholder order in the call string the template
        // prepares. A NULL code output reads back as 0 and a NULL message as null.
        cs.registerOutParameter(4,Types.INTEGER);
        cs.registerOutParameter(5,Types.VARCHAR);
        cs.execute();
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setCode(cs.getInt(4));
        resultInfo.setMessage(cs.getString(5));
        return resultInfo;
    }

}
