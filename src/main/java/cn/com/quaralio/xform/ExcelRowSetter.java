/*
 * Binds one imported spreadsheet row to an insert statement, choosing a JDBC setter per column
 * from a list of java.sql.Types codes. Columns past realCount are bound as VARCHAR nulls, so a
 * statement with more placeholders than the sheet supplies still gets every parameter set. Blank
 * cells become nulls of the column's type.
 */
package cn.com.quaralio.xform;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.PreparedStatementSetter;

/**
 * 按字段类型设置excel中一行数据的插入参数
 */
final class ExcelRowSetter implements PreparedStatementSetter {

    /**
     * fieldNames only gives the parameter count; fieldTypes and item are read at the same
     * zero-based index and must hold at least realCount entries.
     */
    final List fieldNames;

    final int realCount;

    final List fieldTypes;

    final List item;

    ExcelRowSetter(List fieldNames, int realCount, List fieldTypes, List item) {
        this.fieldNames = fieldNames;
        this.realCount = realCount;
        this.fieldTypes = fieldTypes;
        this.item = item;
    }

    public void setValues(PreparedStatement ps) throws SQLException {
        int count = fieldNames.size();
        // JDBC parameters start at 1, so i starts at 1 and the lists are read at i - 1.
        for (int i = 1; i <= count; i++) {
            if (i > realCount)
                ps.setNull(i, Types.VARCHAR);
            else {
                // Each type must be a non-null Integer, since unboxing null throws.
                int typeName = (Integer) fieldTypes.get(i - 1);
                Object value = item.get(i - 1);
                // A null or whitespace-only cell is bound as null of the column's own type, e.g. "
                // " in a DATE column gives setNull(i, Types.DATE).
                if (value == null || StringUtils.isBlank(value.toString()))
                    ps.setNull(i, typeName);
                else {
                    switch (typeName) {
                    case Types.INTEGER:
                    case Types.BOOLEAN:
                        // BOOLEAN columns also expect integer text such as "1"; "true" or "1.0"
                        // throws NumberFormatException.
                        ps.setInt(i,
                                Integer.parseInt(value
                                        .toString()));
                        break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case Types.CLOB:
                        // The cast requires a String for text columns; other objects throw
                        // ClassCastException instead of being converted.
                        ps.setString(i, (String) value);
                        break;
                    case Types.NUMERIC:
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:
                        // NUMERIC is bound as a double too, so "12.30" is stored as 12.3.
                        ps.setDouble(i,
                                Double.parseDouble(value
                                        .toString()));
                        break;
                    case Types.DATE:
                    case Types.TIMESTAMP:
                        // The text is parsed by the project's StringUtils.parseDate and bound as a
                        // Timestamp, which keeps the time of day.
                        Date date = cn.com.quaralio.util.StringUtils
                                .parseDate(String
                                        .valueOf(value));
                        ps.setTimestamp(i, new Timestamp(
                                date.getTime()));
                        break;
                    default:
                        // Any other type code passes the value to the driver as it is.
                        ps.setObject(i, value);
                        break;
                    }
                }
            }
        }
    }
}
