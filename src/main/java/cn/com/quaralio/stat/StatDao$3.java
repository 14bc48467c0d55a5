/*
 * Calls a stored routine with three string inputs and returns its string output. Position 1 is
 * registered as a VARCHAR out parameter (type 12), and the value, param and dataType fields bind
 * to positions 2, 3 and 4, so the call text must place its placeholders to match.
 */
package cn.com.quaralio.stat;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.CallableStatementCallback;

class StatDao$3 implements CallableStatementCallback<String> {
   final String p;
   final String param;
   final String dataType;
   final StatDao dao;

   StatDao$3(final StatDao dao, final String value, final String param, final String dataType) {
      super();
      this.dao = dao;
      this.p = value;
      this.param = param;
      this.dataType = dataType;
   }

   @Override
   public String doInCallableStatement(final CallableStatement cs) throws SQLException {
      cs.registerOutParameter(1, 12);
      cs.setString(2, this.p);
      cs.setString(3, this.param);
      cs.setString(4, this.dataType);
      cs.execute();
      return cs.getString(1);
   }
}
