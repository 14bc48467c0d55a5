/*
 * Maps each row to a TreeNode by passing the row and the manager's LOB handler to TreeNodeWrapper
 * and returning the node it builds.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.TreeNodeWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class AdminManager$14 implements RowMapper<TreeNode> {
	AdminManager$14(AdminManager jdbcdao) {
		this.adminManager = jdbcdao;
	}

	@Override
	public TreeNode mapRow(ResultSet resultset, int i) throws SQLException {
		// The handler is taken from the outer manager through lobHandlerOf for each row.
		TreeNodeWrapper wrapper = new TreeNodeWrapper(resultset,
				AdminManager.lobHandlerOf(adminManager));
		return wrapper.getTreeNode();
	}

	final AdminManager adminManager;
}
