/*
 * Supplies parameters for a Spring JDBC batch that runs one statement once per entry of ids: every
 * run binds the same leading values from arr, then that run's id as the last parameter.
 */
package cn.com.quaralio.common;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class BatchValuesSetter implements BatchPreparedStatementSetter {

	final CommonDao dao;
	final Object[] arr;
	final Object[] ids;
	BatchValuesSetter(CommonDao dao, Object[] arr, Object[] ids) {
		this.dao = dao;
		this.arr = arr;
		this.ids = ids;
	}

	@Override
	public void setValues(PreparedStatement ps, int index) throws SQLException {
		if (arr != null) {
			for (int i = 0; i < arr.length; i++)
				ps.setObject(i + 1, arr[i]);
		}
		// The id always goes after the arr values. With two arr values (a, b) and ids {7, 8, 9},
		// the three runs bind (a, b, 7), (a, b, 8) and (a, b, 9), with the id at index 3. A null
		// arr puts the id at index 1.
		ps.setObject((arr == null ? 0 : arr.length) + 1, ids[index]);
	}

	@Override
	public int getBatchSize() {
		return ids.length;
	}

}
