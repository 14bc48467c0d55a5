/*
 * Fills one batched statement per key, binding an order number to parameter 1 and the key at the
 * same index to parameter 2.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.ValueUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class AdminManager$10 implements BatchPreparedStatementSetter {
	AdminManager$10(AdminManager admindao, boolean flag, String as[],
			String keys[]) {
		this.adminManager = admindao;
		this.orderValid = flag;
		this.orders = as;
		this.keys = keys;
	}

	public void setValues(PreparedStatement ps, int i) throws SQLException {
		int p = 0;
		// When orderValid is set, the order comes from orders[i] through ValueUtils.getInt;
		// otherwise the row index is used, so three keys get 0, 1 and 2.
		if (orderValid) {
			p = ValueUtils.getInt(orders[i]);
		} else {
			p = i;
		}
		ps.setInt(1, p);
		ps.setObject(2, keys[i]);
	}

	/**
	 * The batch has one row per key, so orders, when used, must be at least as long as keys.
	 */
	public int getBatchSize() {
		return keys.length;
	}

	final boolean orderValid;
	final String orders[];
	final String keys[];
	final AdminManager adminManager;
}
