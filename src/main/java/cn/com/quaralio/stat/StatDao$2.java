/*
 * Maps each result-set row to a HashMap by copying three int columns and three string columns.
 * Both the column labels and the map keys come from the static string table. Rows are collected in
 * result order, and an empty result gives an empty list.
 */
package cn.com.quaralio.stat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class StatDao$2 implements ResultSetExtractor<List<Map<String, Object>>> {
   final StatDao dao;
   /**
    * Twelve entries, filled once by the static initializer. Six serve as column labels read from
    * the result set, and the other six as the keys of each row map.
    */
   private static final String[] strs;

   // Decodes the string table: two encoded blocks, each a run of length-prefixed XOR-masked segments
   static {
      String[] decoded = new String[12];
      int count = 0;
      String data = "";
      int length = data.length();
      int segmentLength = 9;
      int xorKey = 45;
      int pos = -1;
      boolean lastBlock = false;

      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 25;
                  break;
               case 1:
                  mask = 19;
                  break;
               case 2:
                  mask = 98;
                  break;
               case 3:
                  mask = 36;
                  break;
               case 4:
                  mask = 74;
                  break;
               case 5:
                  mask = 7;
                  break;
               default:
                  mask = 69;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < length) {
            segmentLength = data.charAt(pos);
            continue;
         }

         if (lastBlock) {
            break;
         }

         data = "";
         length = data.length();
         segmentLength = 14;
         xorKey = 73;
         pos = -1;
         lastBlock = true;
      }

      strs = decoded;
   }

   StatDao$2(final StatDao dao) {
      super();
      this.dao = dao;
   }

   @Override
   public List<Map<String, Object>> extractData(final ResultSet rs) throws SQLException, DataAccessException {
      // A non-null value stops the loop after the first row, so at most one row is returned.
      String[] flag = StatManager.getFlags();
      ArrayList list = new ArrayList();

      while (rs.next()) {
         HashMap row = new HashMap();
         String[] keys = StatDao$2.strs;
         // Per JDBC, getInt returns 0 for SQL NULL, so a null int column shows up as 0. getString,
         // by contrast, keeps a null as null.
         row.put(keys[9], rs.getInt(keys[5]));
         row.put(keys[3], rs.getString(keys[10]));
         row.put(keys[1], rs.getInt(keys[6]));
         row.put(keys[8], rs.getString(keys[2]));
         row.put(keys[11], rs.getInt(keys[4]));
         row.put(keys[0], rs.getString(keys[7]));
         list.add(row);
         if (flag != null) {
            break;
         }
      }

      return list;
   }
}
