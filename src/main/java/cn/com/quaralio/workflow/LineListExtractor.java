/*
 * Copies the first two integer columns of each row, as an int[2], into the lines list supplied by
 * the caller. The list is filled in place and extractData returns null, so callers must read lines
 * rather than the return value.
 */
package cn.com.quaralio.workflow;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**将每行前两列的整数对加入lines*/
class LineListExtractor implements ResultSetExtractor<List<int[]>> {

    final WorkflowManager workflowManager;
    final List lines;
    
    LineListExtractor(WorkflowManager manager, List lines) {
        workflowManager = manager;
        this.lines = lines;
    }

    /**将每行前两列的整数对加入lines*/
    @Override
    public List<int[]> extractData(java.sql.ResultSet resultSet) throws java.sql.SQLException, DataAccessException {
        // The flag is read once before the loop; when WorkflowDao.keepReading() is false, the loop
        // stops right after adding the first row.
        boolean keepReading = WorkflowDao.keepReading();
        while (true) {
            if (resultSet.next()) {
                lines.add(new int[] {resultSet.getInt(1), resultSet.getInt(2)});
                if (keepReading)
                    continue;
                else
                    break;
            } else
                break;
        }
        return null;
    }

}
