/*
 * Calls a stored routine and returns its single string output. The binding matches StatDao$3:
 * position 1 is a VARCHAR out parameter (type 12), and positions 2, 3 and 4 take the value, param
 * and data-type strings in that order.
 */
package cn.com.quaralio.stat;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.CallableStatementCallback;

class StatManager$1 implements CallableStatementCallback<String> {
   final String p;
   final String param;
   final String dataTypeStr;
   final StatManager manager;

   StatManager$1(final StatManager stat, final String value, final String param, final String dataTypeStr) {
      super();
      this.manager = stat;
      this.p = value;
      this.param = param;
      this.dataTypeStr = dataTypeStr;
   }

   @Override
   public String doInCallableStatement(final CallableStatement cs) throws SQLException {
      cs.registerOutParameter(1, 12);
      cs.setString(2, this.p);
      cs.setString(3, this.param);
      cs.setString(4, this.dataTypeStr);
      cs.execute();
      // The out parameter is read only after execute(), and it yields null if the routine sets no
      // value.
      return cs.getString(1);
   }
}
