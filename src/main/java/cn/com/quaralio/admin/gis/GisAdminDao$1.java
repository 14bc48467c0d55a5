/*
 * Supplies parameters for a JDBC batch that writes one row per field map in the list, each tagged
 * with the given layer id, a fresh UUID and a 1-based position. Spring calls getBatchSize and then
 * setValues for each index from 0 to size minus one. The map keys read in setValues come from the
 * keys table, which the static initializer fills once through decode.
 */
package cn.com.quaralio.admin.gis;

import cn.com.quaralio.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$1 implements BatchPreparedStatementSetter {
   GisAdminDao$1(GisAdminDao dao, List fields, String layerId) {
      this.dao = dao;
      this.fields = fields;
      this.layerId = layerId;
   }

   /**
    * Binds, in order: layer id, the value under keys[3], a new UUID, the values under keys[0],
    * keys[1] and keys[2], then position i + 1, so index 0 gets 1. Values are cast to String, so a
    * non-String value throws ClassCastException; a missing key binds null.
    */
   public void setValues(PreparedStatement ps, int i) throws SQLException {
      Map field = (Map)this.fields.get(i);
      ps.setString(1, this.layerId);
      String key = keys[3];
      ps.setString(2, (String)field.get(key));
      ps.setString(3, StringUtils.makeUUID());
      ps.setString(4, (String)field.get(keys[0]));
      ps.setString(5, (String)field.get(keys[1]));
      ps.setString(6, (String)field.get(keys[2]));
      ps.setInt(7, i + 1);
   }

   public int getBatchSize() {
      return this.fields.size();
   }

   private static final int[] MASK = {93, 32, 1, 97, 92, 93, 111};
   private static final String[] keys;

   static {
      String[] decoded = new String[4];
      // The first call fills slots from 0 and returns the next free slot, so the second call
      // appends after it; together they fill the four-slot array.
      int count = decode("", 9, 91, decoded, 0);
      decode("", 10, 123, decoded, count);
      keys = decoded;
   }

   // Each block holds encoded entries; every entry after the first is preceded by its length.
   private static int decode(String block, int firstLength, int seed, String[] out, int count) {
      int pos = 0;
      int length = firstLength;
      // Each pass XORs the current entry's chars with seed ^ MASK[j % 7] and interns the result.
      // It then reads the next entry's length as the char value at pos and steps past it,
      // returning the updated count once pos reaches the block end.
      while (true) {
         char[] chars = block.substring(pos, pos + length).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            chars[j] = (char)(chars[j] ^ (seed ^ MASK[j % 7]));
         }
         out[count++] = new String(chars).intern();
         pos += length;
         if (pos >= block.length()) {
            return count;
         }
         length = block.charAt(pos);
         pos++;
      }
   }

   final List fields;
   final String layerId;
   final GisAdminDao dao;
}
