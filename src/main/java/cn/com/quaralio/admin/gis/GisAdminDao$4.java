/*
 * Binds one row per widget for a config: config id, the matching uuid as a string, widget id,
 * widget name, a 1-based order and a flag. The flag is 1 only for a widget whose id equals the key
 * decoded in the static initializer; every other row gets null.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$4 implements BatchPreparedStatementSetter {
   GisAdminDao$4(GisAdminDao dao, String configID, Object[] uuids, String[] widgetIDs, String[] widgetNames) {
      this.dao = dao;
      this.configID = configID;
      this.uuids = uuids;
      this.widgetIDs = widgetIDs;
      this.widgetNames = widgetNames;
   }

   public void setValues(PreparedStatement ps, int i) throws SQLException {
      try {
         ps.setString(1, this.configID);
         // uuids and widgetNames are read at index i, but widgetIDs sets the batch size, so both
         // arrays must be at least as long. A null uuid entry throws NullPointerException.
         ps.setString(2, this.uuids[i].toString());
         ps.setString(3, this.widgetIDs[i]);
         ps.setString(4, this.widgetNames[i]);
         ps.setInt(5, i + 1);
         String widgetID = this.widgetIDs[i];
         // The call is key.equals(widgetID), so a null widget id simply takes the null branch.
         if(key.equals(widgetID)) {
            int flag = 1;
            ps.setObject(6, Integer.valueOf(flag));
            return;
         }

         ps.setObject(6, (Object)null);
      } catch (SQLException e) {
         // wrap returns the same exception, so the catch rethrows it unchanged.
         throw wrap(e);
      }

   }

   public int getBatchSize() {
      return this.widgetIDs.length;
   }

   final String configID;
   final Object[] uuids;
   final String[] widgetIDs;
   final String[] widgetNames;
   final GisAdminDao dao;

   private static final int[] MASK = {26, 102, 60, 76, 103, 21, 126};
   private static final String key;

   static {
      // The widget id is stored encoded.
      char[] chars = "".toCharArray();
      for (int j = 0; j < chars.length; j++) {
         // Each char is XORed with 43 ^ MASK[j % 7], so the mask repeats every seven chars.
         chars[j] = (char)(chars[j] ^ (43 ^ MASK[j % 7]));
      }
      key = new String(chars).intern();
   }

   private static SQLException wrap(SQLException e) {
      return e;
   }
}
