package cn.com.quaralio.main;

import cn.com.quaralio.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class MainManager$3 implements ResultSetExtractor<Object> {
    final String keyword;
    final List result;
    final Integer limit;
    final MainManager mainManager;
    private static final String[] STRINGS;

    // Decodes the constant strings from a length-prefixed chunk sequence.
    static {
        STRINGS = decodeChunks("", 4, 72, new String[2]);
    }

    private static String[] decodeChunks(String data, int chunkLength, int seed, String[] target) {
        int count = 0;
        int pos = 0;
        while (true) {
            target[count++] = decode(data.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos >= data.length()) {
                return target;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (seed ^ mask(i % 7)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index) {
            case 0:
                return 115;
            case 1:
                return 108;
            case 2:
                return 7;
            case 3:
                return 67;
            case 4:
                return 34;
            case 5:
                return 16;
            default:
                return 39;
        }
    }

    MainManager$3(MainManager mainManager, String keyword, List result, Integer limit) {
        this.mainManager = mainManager;
        this.keyword = keyword;
        this.result = result;
        this.limit = limit;
    }

    @Override
    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        while(rs.next()) {
            String id = rs.getString(1);
            String name = rs.getString(2);
            if (name == null) {
                name = "";
            }

            if (name.contains(this.keyword) || StringUtils.getFirstSpell(name).contains(this.keyword)) {
                Map<String, Object> map = new HashMap();
                map.put(STRINGS[1], id);
                map.put(STRINGS[0], name);
                this.result.add(map);
            }

            if (this.result.size() == this.limit) {
                break;
            }
        }

        return null;
    }
}
