/*
 * Binds one row per field id of a query's layer, with a 1-based order and the query id repeated as
 * the fifth parameter.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$8 implements BatchPreparedStatementSetter {
   GisAdminDao$8(GisAdminDao dao, String queryID, String layerID, String[] arrFieldIDs) {
      this.dao = dao;
      this.queryID = queryID;
      this.layerID = layerID;
      this.arrFieldIDs = arrFieldIDs;
   }

   public void setValues(PreparedStatement ps, int i) throws SQLException {
      ps.setString(1, this.queryID);
      ps.setString(2, this.layerID);
      ps.setString(3, this.arrFieldIDs[i]);
      ps.setInt(4, i + 1);
      // queryID fills both placeholder 1 and placeholder 5, so the statement must use it twice;
      // the order bound just before it is i + 1.
      ps.setString(5, this.queryID);
   }

   public int getBatchSize() {
      return this.arrFieldIDs.length;
   }

   final String queryID;
   final String layerID;
   final String[] arrFieldIDs;
   final GisAdminDao dao;
}
