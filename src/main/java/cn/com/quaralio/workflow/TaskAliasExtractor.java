/*
 * Puts each row's integer id from column 1 and string alias from column 2 into the caller's
 * taskAlias map. The map is the result and extractData returns null. By the Map contract, a
 * repeated id overwrites the earlier alias.
 */
package cn.com.quaralio.workflow;

import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**将编号与任务别名读入taskAlias映射*/
class TaskAliasExtractor implements ResultSetExtractor<Object> {

    final WorkflowManager workflowManager;
    final Map taskAlias;
    
    TaskAliasExtractor(WorkflowManager manager, Map taskAlias) {
        workflowManager = manager;
        this.taskAlias = taskAlias;
    }

    /**将编号与任务别名读入taskAlias映射*/
    @Override
    public Object extractData(java.sql.ResultSet resultSet) throws java.sql.SQLException, DataAccessException {
        // When WorkflowDao.stopAfterFirst() is true, only the first row is stored.
        boolean stopAfterFirst = WorkflowDao.stopAfterFirst();
        while (resultSet.next()) {
            taskAlias.put(resultSet.getInt(1), resultSet.getString(2));
            if (stopAfterFirst)
                break;
        }
        return null;
    }

}
