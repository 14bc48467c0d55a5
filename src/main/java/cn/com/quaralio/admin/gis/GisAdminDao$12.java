/*
 * Binds one row per layer of a theme: theme id, layer id, the layer's display name, a shared item
 * type, a shared parent id and a 1-based order.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$12 implements BatchPreparedStatementSetter {
   GisAdminDao$12(GisAdminDao dao, String themeID, String[] layerIDs, String[] layerDispNames, Integer itemType, String parentID) {
      this.dao = dao;
      this.themeID = themeID;
      this.layerIDs = layerIDs;
      this.layerDispNames = layerDispNames;
      this.itemType = itemType;
      this.parentID = parentID;
   }

   /**
    * layerDispNames is read with the same index as layerIDs, but only layerIDs sets the batch
    * size, so layerDispNames must be at least as long. itemType is unboxed, so a null value throws
    * NullPointerException. The order is i + 1, which gives 1, 2, 3 for three layers.
    */
   public void setValues(PreparedStatement ps, int i) throws SQLException {
      ps.setString(1, this.themeID);
      ps.setString(2, this.layerIDs[i]);
      ps.setString(3, this.layerDispNames[i]);
      Integer itemTypeValue = this.itemType;
      ps.setInt(4, itemTypeValue);
      ps.setString(5, this.parentID);
      ps.setInt(6, i + 1);
   }

   public int getBatchSize() {
      return this.layerIDs.length;
   }

   final String themeID;
   final String[] layerIDs;
   final String[] layerDispNames;
   final Integer itemType;
   final String parentID;
   final GisAdminDao dao;
}
