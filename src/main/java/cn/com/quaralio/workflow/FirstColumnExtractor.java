/*
 * Reads one string for Spring's JdbcTemplate: the first column of the first row, or null when the
 * result set has no rows. Any SQLException leaves extractData unchanged.
 */
package cn.com.quaralio.workflow;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 读取首行第一列字符串的ResultSetExtractor,无数据时返回null
 */
class FirstColumnExtractor implements ResultSetExtractor<String> {

    final WorkflowDao workflowDao;
    
    FirstColumnExtractor(WorkflowDao dao) {
        workflowDao = dao;
    }

    /**
     * 读取首行第一列字符串,无数据时返回null
     */
    @Override
    public String extractData(java.sql.ResultSet resultSet) throws java.sql.SQLException, DataAccessException {
        try {
            // Only one next() call is made, so when several rows match, only the first row's value
            // is returned and the rest stay unread.
            if (resultSet.next())
                return resultSet.getString(1);
            else
                return null;
        } catch (java.sql.SQLException ex) {
            throw passThrough(ex);
        }
    }

    /**
     * Returns its argument as given, so the catch block rethrows the very same SQLException.
     */
    private static SQLException passThrough(SQLException ex) {
        return ex;
    }

}
