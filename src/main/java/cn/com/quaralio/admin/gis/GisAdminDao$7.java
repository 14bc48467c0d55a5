/*
 * Binds a batch that writes the same checked value for every layer id of a config.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$7 implements BatchPreparedStatementSetter {
   /**
    * checked is a primitive int, so no unboxing happens and no NullPointerException can come from
    * it.
    */
   GisAdminDao$7(GisAdminDao dao, int checked, String configID, String[] arrLayerIDs) {
      this.dao = dao;
      this.checked = checked;
      this.configID = configID;
      this.arrLayerIDs = arrLayerIDs;
   }

   public void setValues(PreparedStatement ps, int i) throws SQLException {
      int checkedValue = this.checked;
      // The flag is bound first, then the config id and layer id, so the statement's placeholders
      // must list the value before the two ids.
      ps.setInt(1, checkedValue);
      ps.setString(2, this.configID);
      ps.setString(3, this.arrLayerIDs[i]);
   }

   public int getBatchSize() {
      return this.arrLayerIDs.length;
   }

   final int checked;
   final String configID;
   final String[] arrLayerIDs;
   final GisAdminDao dao;
}
