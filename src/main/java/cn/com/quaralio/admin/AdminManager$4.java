/*
 * Batch setter that binds one row per entry of ids: parameter 1 is roleID, 2 is the id parsed as
 * an int, and 3 is always -1.
 */
package cn.com.quaralio.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class AdminManager$4 implements BatchPreparedStatementSetter {

	public void setValues(PreparedStatement preparedstatement, int i)
			throws SQLException {
		preparedstatement.setInt(1, roleID);
		// A non-numeric id such as 12a makes Integer.parseInt throw NumberFormatException out of
		// setValues.
		preparedstatement.setInt(2, Integer.parseInt(ids[i]));
		preparedstatement.setInt(3, -1);
	}

	public int getBatchSize() {
		return ids.length;
	}

	final int roleID;
	final String ids[];
	final AdminManager adminManager;

	AdminManager$4(AdminManager admindao, int aroleID, String aids[]) {
		this.adminManager = admindao;
		this.roleID = aroleID;
		this.ids = aids;
	}
}
