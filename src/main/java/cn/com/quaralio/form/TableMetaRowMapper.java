/*
 * Copies a row's columns into a map keyed by column name and stores that map in the shared
 * tableMeta under the row's key column value. mapRow returns null because its result lives in
 * tableMeta.
 */
package cn.com.quaralio.form;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

class TableMetaRowMapper implements RowMapper<Object> {
	final private static String keyColumn = "";

	final Map tableMeta;
	final FormDao dao;
	
	TableMetaRowMapper(FormDao dao, Map tableMeta) {
		this.dao = dao;
		this.tableMeta = tableMeta;
	}

	public Object mapRow(ResultSet rs, int arg1) throws SQLException {
		Map map = new HashMap(0);
		String k = FormDao.getKey();
		ResultSetMetaData metaData = rs.getMetaData();
		int index = 1;
		for (;;) {
			if (index > metaData.getColumnCount()) {
				break;
			}
			map.put(metaData.getColumnName(index), rs.getObject(index));
			index++;
			if (null == k) {
				break;
			}
		}
		// A later row with the same key value overwrites the earlier entry in tableMeta.
		tableMeta.put(rs.getString(keyColumn), map);
		return null;
	}

}
