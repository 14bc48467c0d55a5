/*
 * Binds a batch that writes one checked value for each field id of a query's layer, with one
 * statement per entry in arrFieldIDs.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$10 implements BatchPreparedStatementSetter {
   GisAdminDao$10(GisAdminDao dao, Integer checked, String queryID, String layerID, String[] arrFieldIDs) {
      this.dao = dao;
      this.checked = checked;
      this.queryID = queryID;
      this.layerID = layerID;
      this.arrFieldIDs = arrFieldIDs;
   }

   public void setValues(PreparedStatement ps, int i) throws SQLException {
      Integer checkedValue = this.checked;
      // The Integer is auto-unboxed here, so a null checked value throws NullPointerException on
      // the first row, before any statement runs.
      ps.setInt(1, checkedValue);
      ps.setString(2, this.queryID);
      ps.setString(3, this.layerID);
      ps.setString(4, this.arrFieldIDs[i]);
   }

   public int getBatchSize() {
      return this.arrFieldIDs.length;
   }

   final Integer checked;
   final String queryID;
   final String layerID;
   final String[] arrFieldIDs;
   final GisAdminDao dao;
}
