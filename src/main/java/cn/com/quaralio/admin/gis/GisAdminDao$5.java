/*
 * Binds one row per widget, with twelve parameters in all. The config id, type and parent id are
 * shared by every row. Each widget adds its own uuid, id, name, 1-based order and five symbol
 * strings for point, line, polygon, buffer and selected styles.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class GisAdminDao$5 implements BatchPreparedStatementSetter {
   GisAdminDao$5(GisAdminDao dao, String configID, Object[] uuids, String[] widgetIDs, String[] widgetNames, Integer type, String parentID, String[] pointSymbolsAry, String[] lineSymbolsAry, String[] polygonSymbolsAry, String[] bufferSymbolsAry, String[] selectedSymbolsAry) {
      this.dao = dao;
      this.configID = configID;
      this.uuids = uuids;
      this.widgetIDs = widgetIDs;
      this.widgetNames = widgetNames;
      this.type = type;
      this.parentID = parentID;
      this.pointSymbolsAry = pointSymbolsAry;
      this.lineSymbolsAry = lineSymbolsAry;
      this.polygonSymbolsAry = polygonSymbolsAry;
      this.bufferSymbolsAry = bufferSymbolsAry;
      this.selectedSymbolsAry = selectedSymbolsAry;
   }

   /**
    * Every per-widget array is read at index i, while getBatchSize counts widgetIDs. So uuids,
    * widgetNames and all five symbol arrays must be at least that long, or an
    * ArrayIndexOutOfBoundsException is thrown.
    */
   public void setValues(PreparedStatement ps, int i) throws SQLException {
      ps.setString(1, this.configID);
      ps.setString(2, this.uuids[i].toString());
      ps.setString(3, this.widgetIDs[i]);
      ps.setString(4, this.widgetNames[i]);
      Integer typeValue = this.type;
      // type is unboxed here, so a null type throws NullPointerException on the first row.
      ps.setInt(5, typeValue);
      // The order i + 1 is bound before parentID, so the statement's placeholders must put the
      // order sixth and the parent seventh.
      ps.setInt(6, i + 1);
      ps.setString(7, this.parentID);
      ps.setString(8, this.pointSymbolsAry[i]);
      ps.setString(9, this.lineSymbolsAry[i]);
      ps.setString(10, this.polygonSymbolsAry[i]);
      ps.setString(11, this.bufferSymbolsAry[i]);
      ps.setString(12, this.selectedSymbolsAry[i]);
   }

   public int getBatchSize() {
      return this.widgetIDs.length;
   }

   final String configID;
   final Object[] uuids;
   final String[] widgetIDs;
   final String[] widgetNames;
   final Integer type;
   final String parentID;
   final String[] pointSymbolsAry;
   final String[] lineSymbolsAry;
   final String[] polygonSymbolsAry;
   final String[] bufferSymbolsAry;
   final String[] selectedSymbolsAry;
   final GisAdminDao dao;
}
