package cn.com.quaralio.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.PreparedStatementSetter;

final class SqlUtils$5 implements PreparedStatementSetter {
    final ResultSet val$rs;
    final List val$fieldNames;
    final List val$fieldTypes;

    SqlUtils$5(final ResultSet rs, final List fieldNames, final List fieldTypes) {
        this.val$rs = rs;
        this.val$fieldNames = fieldNames;
        this.val$fieldTypes = fieldTypes;
    }
    
    @Override
    public void setValues(final PreparedStatement ps) throws SQLException {
        SqlUtils.setRowParameters(this.val$rs, ps, this.val$fieldNames, this.val$fieldTypes);
    }
}
