package cn.com.quaralio.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

final class SqlUtils$4 implements BatchPreparedStatementSetter {
    final OracleCachedRowSet val$rowSet;
    final List val$fieldNames;
    final List val$fieldTypes;
    final Integer val$resultSetSize;

    SqlUtils$4(final OracleCachedRowSet rowSet, final List fieldNames, final List fieldTypes, final Integer resultSetSize) {
        this.val$rowSet = rowSet;
        this.val$fieldNames = fieldNames;
        this.val$fieldTypes = fieldTypes;
        this.val$resultSetSize = resultSetSize;
    }
    
    @Override
    public void setValues(final PreparedStatement ps, final int i) throws SQLException {
        this.val$rowSet.absolute(i + 1);
        SqlUtils.setRowParameters(this.val$rowSet, ps, this.val$fieldNames, this.val$fieldTypes);
    }
    
    @Override
    public int getBatchSize() {
        return this.val$resultSetSize;
    }
}
