/*
 * Binds one two-parameter statement per layer id, each paired with the same config id. Spring runs
 * as many statements as arrLayerIDs has entries, so an empty array gives an empty batch.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$6 implements BatchPreparedStatementSetter {
   GisAdminDao$6(GisAdminDao dao, String configID, String[] arrLayerIDs) {
      this.dao = dao;
      this.configID = configID;
      this.arrLayerIDs = arrLayerIDs;
   }

   public void setValues(PreparedStatement ps, int i) throws SQLException {
      ps.setString(1, this.configID);
      ps.setString(2, this.arrLayerIDs[i]);
   }

   public int getBatchSize() {
      return this.arrLayerIDs.length;
   }

   final String configID;
   final String[] arrLayerIDs;
   final GisAdminDao dao;
}
