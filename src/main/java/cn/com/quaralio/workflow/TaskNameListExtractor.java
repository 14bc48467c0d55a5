/*
 * Builds a list of task names in row order by passing each row's first-column id, with the held
 * manager, to WorkflowManager.getTaskName. An empty result set gives an empty list, never null.
 */
package cn.com.quaralio.workflow;

import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**按第一列的编号取得名称列表*/
class TaskNameListExtractor implements ResultSetExtractor<List<String> > {

    final WorkflowManager workflowManager;
    
    TaskNameListExtractor(WorkflowManager manager) {
        workflowManager = manager;
    }

    /**按第一列的编号取得名称列表*/
    @Override
    public List<String> extractData(java.sql.ResultSet resultSet) throws java.sql.SQLException, DataAccessException {
        // When this is true the list holds at most one name; otherwise every row adds exactly one
        // entry.
        boolean stopAfterFirst = WorkflowDao.stopAfterFirst();
        List<String> nameList = new ArrayList<String>();
        while (true) {
            if (resultSet.next()) {
                nameList.add(WorkflowManager.getTaskName(workflowManager, resultSet.getInt(1)));
                if (stopAfterFirst)
                    break;
            } else
                break;
        }
        return nameList;
    }

}
