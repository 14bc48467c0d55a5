/*
 * Batch setter that writes one row per field map for a layer. Each row takes its values from the
 * map under the four decoded keys and adds a fresh UUID, the layer id and a 1-based position. The
 * static initializer builds the keys table once with decode, and all instances share it.
 */
package cn.com.quaralio.admin.gis;

import cn.com.quaralio.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$2 implements BatchPreparedStatementSetter {
   GisAdminDao$2(GisAdminDao dao, List fields, String layerId) {
      this.dao = dao;
      this.fields = fields;
      this.layerId = layerId;
   }

   /**
    * Binds, in order: UUID, layer id, keys[2], keys[3], keys[0], keys[1], position i + 1, then the
    * keys[3] value again. Placeholders 4 and 8 therefore always get the same string. A non-String
    * value throws ClassCastException.
    */
   public void setValues(PreparedStatement ps, int i) throws SQLException {
      Map field = (Map)this.fields.get(i);
      ps.setString(1, StringUtils.makeUUID());
      ps.setString(2, this.layerId);
      ps.setString(3, (String)field.get(keys[2]));
      ps.setString(4, (String)field.get(keys[3]));
      ps.setString(5, (String)field.get(keys[0]));
      ps.setString(6, (String)field.get(keys[1]));
      ps.setInt(7, i + 1);
      Object value = field.get(keys[3]);
      ps.setString(8, (String)value);
   }

   public int getBatchSize() {
      return this.fields.size();
   }

   private static final int[] MASK = {71, 48, 52, 8, 40, 51, 46};
   private static final String[] keys;

   static {
      String[] decoded = new String[4];
      // The two blocks use different seeds. The count returned by the first call tells the second
      // call which slot to start from.
      int count = decode("", 9, 20, decoded, 0);
      decode("", 9, 66, decoded, count);
      keys = decoded;
   }

   // Each block holds encoded entries; every entry after the first is preceded by its length.
   private static int decode(String block, int firstLength, int seed, String[] out, int count) {
      int pos = 0;
      int length = firstLength;
      // Each pass decodes length chars starting at pos. After the first entry, the length is the
      // char code stored just before that entry, and the loop stops once pos reaches the block
      // length.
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
