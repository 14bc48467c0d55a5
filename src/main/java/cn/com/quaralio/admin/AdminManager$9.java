/*
 * Batch setter for one page. Each item is a comma-separated pair, so 7,title binds pageID, 7 and
 * title to parameters 1 to 3.
 */
package cn.com.quaralio.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class AdminManager$9 implements BatchPreparedStatementSetter {

	public void setValues(PreparedStatement preparedstatement, int i)
			throws SQLException {
		// An item without a comma yields one element and item[1] throws; parts after the second
		// are ignored.
		String[] item = itemList[i].split(",");
		preparedstatement.setInt(1, pageID);
		preparedstatement.setInt(2, Integer.parseInt(item[0]));
		preparedstatement.setString(3, item[1]);
	}

	public int getBatchSize() {
		return itemList.length;
	}

	final String itemList[];
	final int pageID;
	final AdminManager adminManager;

	AdminManager$9(AdminManager admindao, String as[], int i) {
		this.adminManager = admindao;
		this.itemList = as;
		this.pageID = i;
	}
}
