package cn.com.quaralio.util;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;

class SqlUtils$8 implements CallableStatementCallback<Object> {
	final SqlUtils sqlUtils;
    final String val$spName;
    final List val$result;
    private static final String[] NAMES;

    SqlUtils$8(final SqlUtils utils, final String spName, final List result) {
        this.sqlUtils = utils;
        this.val$spName = spName;
        this.val$result = result;
    }
    
    @Override
    public Object doInCallableStatement(final CallableStatement callableStatement) throws SQLException, DataAccessException {
        final String sql = SqlUtils$8.NAMES[2];
        final List<Map<String, Object>> forList = SqlUtils.jdbcTemplateOf(this.sqlUtils).queryForList(sql, new Object[]{this.val$spName});
        int index = 1;
        for (final Map<String, Object> map : forList) {
            final String typeName = map.get(SqlUtils$8.NAMES[1]).toString();
            callableStatement.registerOutParameter(index, this.sqlUtils.getDataTypeByName(typeName));
            index++;
        }
        callableStatement.execute();
        int outIndex = 1;
        final Map<String, Object> outputs = new HashMap<String, Object>();
        for (final Map<String, Object> param : forList) {
            final Object key = param.get(SqlUtils$8.NAMES[0]);
            Object value;
            if (SqlUtils$8.NAMES[3].equals(param.get(SqlUtils$8.NAMES[1]))) {
                value = SqlUtils.resultSetToList((ResultSet) callableStatement.getObject(outIndex));
            }
            else {
                value = callableStatement.getObject(outIndex);
            }
            final String name;
            if (key == null) {
                name = SqlUtils$8.NAMES[4];
            }
            else {
                name = key.toString();
            }
            outputs.put(name, value);
            outIndex++;
        }
        this.val$result.add(outputs);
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
        final int[] masks = { 104, 62, 105, 83, 120, 36, 86 };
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
        final int count = unpack("", 13, 11, names, 0);
        unpack("", 10, 108, names, count);
        NAMES = names;
    }
}
