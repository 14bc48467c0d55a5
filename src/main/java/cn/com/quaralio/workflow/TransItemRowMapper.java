/*
 * Maps each result row to a TransItem built from its first two integer columns; Spring calls
 * mapRow once per row.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.workflow.bean.TransItem;

import org.springframework.jdbc.core.RowMapper;

/**将结果行的前两列映射为TransItem*/
final class TransItemRowMapper implements RowMapper<TransItem> {

    /**将结果行的前两列映射为TransItem*/
    @Override
    public TransItem mapRow(java.sql.ResultSet resultSet, int rowNum) throws java.sql.SQLException {
        return new TransItem(resultSet.getInt(1), resultSet.getInt(2));
    }

}
