/*
 * A RowMapper that builds each row's TreeNode through a TreeNodeWrapper, giving it the LOB handler
 * that DataviewDao.lobHandlerOf returns for the held DAO.
 */
package cn.com.quaralio.dataview;

import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.TreeNodeWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class TreeNodeRowMapper implements RowMapper<TreeNode> {

    final DataviewDao dao;

    TreeNodeRowMapper(DataviewDao dao) {
        this.dao = dao;
    }

    @Override
    public TreeNode mapRow(ResultSet rs, int rowNum) throws SQLException {
        // A new wrapper is built for each row, and only its TreeNode is kept.
        return new TreeNodeWrapper(rs, DataviewDao.lobHandlerOf(dao)).getTreeNode();
    }
}
