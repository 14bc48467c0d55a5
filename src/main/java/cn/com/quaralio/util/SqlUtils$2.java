package cn.com.quaralio.util;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

final class SqlUtils$2 implements BatchPreparedStatementSetter {
    private static final String PATTERN = decode("", 18);
    final List val$list;
    final List val$fieldNames;
    final List val$fieldTypes;

    SqlUtils$2(final List list, final List fieldNames, final List fieldTypes) {
        this.val$list = list;
        this.val$fieldNames = fieldNames;
        this.val$fieldTypes = fieldTypes;
    }

    @Override
    public void setValues(final PreparedStatement ps, final int i) throws SQLException {
        final Map<String, Object> row = (Map<String, Object>) this.val$list.get(i);
        for (int size = this.val$fieldNames.size(), j = 1; j <= size; ++j) {
            final int type = (Integer) this.val$fieldTypes.get(j - 1);
            final Object value = row.get(((String) this.val$fieldNames.get(j - 1)).replaceAll(SqlUtils$2.PATTERN, ""));
            if (value == null) {
                ps.setNull(j, 12);
            }
            else {
                switch (type) {
                    case 1:
                    case 12:
                    case 2005: {
                        if (StringUtils.isBlank(value.toString())) {
                            ps.setNull(j, type);
                            break;
                        }
                        ps.setString(j, value.toString());
                        break;
                    }
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 16: {
                        if (value instanceof BigDecimal) {
                            ps.setDouble(j, ((BigDecimal)value).doubleValue());
                            break;
                        }
                        if (value instanceof Integer) {
                            ps.setInt(j, (int)value);
                            break;
                        }
                        if (value instanceof Boolean) {
                            ps.setInt(j, (boolean)value ? 1 : 0);
                            break;
                        }
                        if (value instanceof Short) {
                            ps.setShort(j, (short)value);
                            break;
                        }
                        final double d = Double.parseDouble(value.toString());
                        if (d > 0.0 && d <= 1.401298464324817E-45) {
                            ps.setNull(j, type);
                            break;
                        }
                        ps.setDouble(j, d);
                        break;
                    }
                    case 91:
                    case 93: {
                        ps.setTimestamp(j, (Timestamp)value);
                        break;
                    }
                    case 2004: {
                        ps.setObject(j, value);
                        break;
                    }
                    default: {
                        ps.setObject(j, value);
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public int getBatchSize() {
        return this.val$list.size();
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(final String encoded, final int key) {
        final int[] masks = { 18, 11, 91, 18, 121, 37, 60 };
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
