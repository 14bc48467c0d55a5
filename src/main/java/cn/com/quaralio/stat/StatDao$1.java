/*
 * Runs a stored procedure call and turns its cursor outputs into named lists of row maps. The
 * constructor captures a parameter string, the dataset descriptors, a human id and a region flag.
 * doInCallableStatement binds the parameter string first, then one cursor out parameter per
 * dataset, then the human id. When the region flag is 1 it also binds a trailing BLOB out
 * parameter. After execution, each cursor becomes a list of rows filed under its dataset's name,
 * and the BLOB, if requested, is added as a Base64 string in a one-row list. Map keys and column
 * type names are looked up in the static string table.
 */
package cn.com.quaralio.stat;

import cn.com.quaralio.common.ValueUtils;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.springframework.jdbc.core.CallableStatementCallback;

class StatDao$1 implements CallableStatementCallback<Map<String, List<Map<String, Object>>>> {
   final String params;
   /**
    * Each element is read as a Map that describes one dataset. Its position sets which cursor it
    * reads: element i-1 reads out parameter 1+i.
    */
   final List datasets;
   final int humanID;
   /**
    * Only the value 1 requests the trailing BLOB out parameter; any other value leaves it out,
    * both when binding and when reading results.
    */
   final int regionParam;
   final StatDao dao;
   /**
    * Filled once by the static initializer; doInCallableStatement reads it by index for result
    * keys and column type names.
    */
   private static final String[] strs;

   // Decodes the string table: two encoded blocks, each a run of length-prefixed XOR-masked segments
   static {
      String[] decoded = new String[6];
      int count = 0;
      String data = "";
      int length = data.length();
      int segmentLength = 15;
      int xorKey = 64;
      int pos = -1;
      boolean lastBlock = false;

      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 13;
                  break;
               case 1:
                  mask = 13;
                  break;
               case 2:
                  mask = 31;
                  break;
               case 3:
                  mask = 77;
                  break;
               case 4:
                  mask = 81;
                  break;
               case 5:
                  mask = 72;
                  break;
               default:
                  mask = 58;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < length) {
            segmentLength = data.charAt(pos);
            continue;
         }

         if (lastBlock) {
            break;
         }

         data = "";
         length = data.length();
         segmentLength = 7;
         xorKey = 6;
         pos = -1;
         lastBlock = true;
      }

      strs = decoded;
   }

   StatDao$1(final StatDao dao, final String params, final List datasets, final int humanID, final int regionParam) {
      super();
      this.dao = dao;
      this.params = params;
      this.datasets = datasets;
      this.humanID = humanID;
      this.regionParam = regionParam;
   }

   @Override
   public Map<String, List<Map<String, Object>>> doInCallableStatement(final CallableStatement cs) throws SQLException {
      // A non-null value makes every loop below stop after its first pass, so only the first
      // dataset, row and column are handled.
      String[] flag = StatManager.getFlags();
      cs.setString(1, this.params);

      // one cursor out parameter per dataset (-10 is the Oracle cursor type)
      for (int i = 1; i <= this.datasets.size(); ++i) {
         cs.registerOutParameter(1 + i, -10);
         if (flag != null) {
            break;
         }
      }

      try {
         // Positions follow from the dataset count. With 3 datasets the cursors sit at 2, 3 and 4,
         // the human id at 5, and the BLOB (type 2004, java.sql.Types.BLOB) at 6.
         cs.setInt(this.datasets.size() + 2, this.humanID);
         if (this.regionParam == 1) {
            cs.registerOutParameter(this.datasets.size() + 3, 2004);
         }
      } catch (SQLException e) {
         throw unwrap(e);
      }

      cs.execute();
      Map result = new HashMap();

      for (int i = 1; i <= this.datasets.size(); ++i) {
         ResultSet rs = (ResultSet) cs.getObject(1 + i);
         ResultSetMetaData metaData = rs.getMetaData();
         List rows = new ArrayList();
         Map dataset = (Map) this.datasets.get(i - 1);
         String[] keys = StatDao$1.strs;
         // A descriptor whose value under this key equals 1 still gets an entry in the result, but
         // its cursor is not read and its row list stays empty.
         boolean skipRows = ValueUtils.getInt(dataset, keys[2]) == 1;
         String name = ValueUtils.getString((Map) this.datasets.get(i - 1), keys[4]);

         try {
            if (!skipRows) {
               while (rs.next()) {
                  Map row = new HashMap();

                  for (int column = 1; column <= metaData.getColumnCount(); ++column) {
                     String typeName = metaData.getColumnTypeName(column);
                     // Columns whose type name matches table entry 5 are read as text through the
                     // DAO's LOB handler. Entry 1 is read as bytes and then Base64-encoded. While
                     // flag is null, continue skips the generic put below, so the converted value
                     // is the one kept.
                     if (StatDao$1.strs[5].equalsIgnoreCase(typeName)) {
                        row.put(metaData.getColumnName(column), StatDao.lobHandlerOf(this.dao).getClobAsString(rs, column));
                        if (flag == null) {
                           continue;
                        }
                     }

                     if (StatDao$1.strs[1].equalsIgnoreCase(typeName)) {
                        row.put(metaData.getColumnName(column), DatatypeConverter.printBase64Binary(StatDao.lobHandlerOf(this.dao).getBlobAsBytes(rs, column)));
                        if (flag == null) {
                           continue;
                        }
                     }

                     // Other column types store whatever object the driver returns. A column name
                     // that repeats within one row overwrites the earlier value in the HashMap.
                     row.put(metaData.getColumnName(column), rs.getObject(column));
                     if (flag != null) {
                        break;
                     }
                  }

                  rows.add(row);
                  if (flag != null) {
                     break;
                  }
               }
            }

            // Datasets that share a name overwrite one another in the result map, so only the last
            // one remains.
            result.put(name, rows);
            if (rs != null) {
               rs.close();
            }
         } catch (SQLException e) {
            throw unwrap(e);
         }

         if (flag != null) {
            break;
         }
      }

      if (this.regionParam == 1) {
         List regionRows = new ArrayList();
         Map regionRow = new HashMap();
         Blob blob = cs.getBlob(this.datasets.size() + 3);
         String[] keys = StatDao$1.strs;
         // Reads the whole BLOB, starting at position 1 because JDBC blob positions are 1-based.
         // The cast to int means the length must fit in an int.
         regionRow.put(keys[3], DatatypeConverter.printBase64Binary(blob.getBytes(1L, (int) blob.length())));
         regionRows.add(regionRow);
         result.put(keys[0], regionRows);
      }

      return result;
   }

   /**
    * Returns the same exception unchanged, so callers rethrow the original SQLException.
    */
   private static SQLException unwrap(SQLException e) {
      return e;
   }
}
