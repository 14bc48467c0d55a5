/*
 * Supplies parameters for each row of a Spring JDBC batch statement, with one row per entry in
 * fieldNames. Each row binds the field name first and the stat id second. The third parameter is
 * either a dataTypes value or the field name again, chosen by which entry of the static names
 * table matches tableName, ignoring case. AdminManager.getFlag() is read on every row and decides
 * whether a dataTypes value can still be replaced by the field name.
 */
package cn.com.quaralio.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class AdminDao$6 implements BatchPreparedStatementSetter {

   final String[] fieldNames;
   final Integer statId;
   final String tableName;
   final Integer[] dataTypes;
   final AdminDao adminDao;
   private static final String[] names;

   static {
      // Decodes the packed string table
      String[] decoded = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0012';
      int position = -1;
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 59;
                  break;
               case 1:
                  key = 90;
                  break;
               case 2:
                  key = 98;
                  break;
               case 3:
                  key = 58;
                  break;
               case 4:
                  key = 81;
                  break;
               case 5:
                  key = 59;
                  break;
               default:
                  key = 127;
                  break;
            }
            // Each char is XORed with 3 combined with a key picked by its position modulo 7.
            chars[index] = (char) (chars[index] ^ (3 ^ key));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         // The char just past each chunk gives the next chunk's length, and the increment at the
         // top of the loop then skips over it.
         if ((position += chunkLength) < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }
         names = decoded;
         break;
      }
   }

   AdminDao$6(AdminDao dao, String[] fieldNames, Integer statId, String tableName, Integer[] dataTypes) {
      this.adminDao = dao;
      this.fieldNames = fieldNames;
      this.statId = statId;
      this.tableName = tableName;
      this.dataTypes = dataTypes;
   }

   public void setValues(PreparedStatement ps, int index) throws SQLException {
      String flag = AdminManager.getFlag();
      ps.setString(1, this.fieldNames[index]);
      ps.setInt(2, this.statId.intValue());
      // Only this table binds a data type, so here dataTypes must be at least as long as
      // fieldNames.
      if(names[1].equalsIgnoreCase(this.tableName)) {
         ps.setInt(3, this.dataTypes[index].intValue());
         if(flag != null) {
            return;
         }
      }

      // A tableName that matches none of the three names leaves the third parameter unbound.
      if(!names[0].equalsIgnoreCase(this.tableName) && !names[2].equalsIgnoreCase(this.tableName)) {
         return;
      }

      ps.setString(3, this.fieldNames[index]);
   }

   public int getBatchSize() {
      return this.fieldNames.length;
   }
}
