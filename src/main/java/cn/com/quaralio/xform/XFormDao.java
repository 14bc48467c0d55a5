/*
 * Repository that reads table and column metadata and saves single rows, passing each call to
 * SqlUtils with the data source inherited from CommonDao.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.util.SqlUtils;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 表单设计：数据表、字段及表单数据的数据访问
 */
@Repository
public class XFormDao extends CommonDao {

	public List<Map<String, Object>> getAllTables() {
		return SqlUtils.getTables(getDataSource());
	}

	public List<Map<String, Object>> getColumns(String tableName) {
		return SqlUtils.getColumns(getDataSource(), tableName);
	}

	/**
	 * 按主键保存一行数据，已有则更新，没有则插入
	 */
	public void saveRow(String tableName, String primaryKey, Map<String, Object> row) {
		// The argument order differs from SqlUtils.saveRow, which takes the row first and then
		// table, key and data source.
		SqlUtils.saveRow(row, tableName, primaryKey, getDataSource());
	}
}
