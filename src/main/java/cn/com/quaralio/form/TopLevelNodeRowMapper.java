/*
 * Turns one row into a level-1 TreeNode whose text comes from column 1.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class TopLevelNodeRowMapper implements RowMapper<TreeNode> {
	final FormDao dao;
	
	TopLevelNodeRowMapper(FormDao dao) {
		this.dao = dao;
	}

	public TreeNode mapRow(ResultSet resultSet, int arg1) throws SQLException {
		int nColumn = resultSet.getMetaData().getColumnCount();
		if (nColumn == 0)
			return null;
		TreeNode node = new TreeNode();
		// With two or more columns the id comes from column 2; with only one, column 1 serves as
		// both id and text. A row with no columns maps to null.
		node.setId(resultSet.getString(nColumn >= 2 ? 2 : 1));
		node.setText(resultSet.getString(1));
		
		node.setLevel(1);
		
		return node;
	}
}
