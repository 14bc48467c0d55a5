package cn.com.quaralio.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

final class SqlUtils$6 implements ResultSetExtractor<Object> {
    private static final String[] NAMES;
    final List val$columns;
    
    SqlUtils$6(List column) {
        this.val$columns = column;
    }
    
    @Override
    public Object extractData(final ResultSet rs) throws SQLException, DataAccessException {
    	final ResultSetMetaData meta = rs.getMetaData();
    	int column = meta.getColumnCount();
    	for (int i = 1; i <= column; i++) {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put(SqlUtils$6.NAMES[3], meta.getColumnName(i));
            map.put(SqlUtils$6.NAMES[0], meta.getColumnLabel(i));
            map.put(SqlUtils$6.NAMES[4], meta.getColumnType(i));
            map.put(SqlUtils$6.NAMES[2], meta.getColumnTypeName(i));
            map.put(SqlUtils$6.NAMES[1], meta.getScale(i));
            this.val$columns.add(map);
        }
        return null;
    }

    // Splits a blob of length-prefixed segments and decodes each one into the next free slot of names.
    private static int unpack(final String packed, int length, final int key, final String[] names, int count) {
        int pos = 0;
        while (true) {
            names[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    // Reverses the XOR masking applied to a string constant.
    private static String decode(final String encoded, final int key) {
        final int[] masks = { 8, 96, 3, 11, 67, 76, 13 };
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    static {
        final String[] names = new String[5];
        final int count = unpack("", 5, 14, names, 0);
        unpack("", 4, 27, names, count);
        NAMES = names;
    }
}
