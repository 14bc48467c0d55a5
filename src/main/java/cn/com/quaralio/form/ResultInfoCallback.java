/*
 * Calls a statement with a record id, page id, part id and uuid as inputs, then packs its integer
 * and text outputs into a ResultInfo.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.common.ResultInfo;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.jdbc.core.CallableStatementCallback;

class ResultInfoCallback implements CallableStatementCallback<ResultInfo> {
	final int recId;
	final int pageID;
	final int partID;
	final String uuid;
	
	final FormDao dao;
	
	ResultInfoCallback(FormDao dao, int recId, int pageID, int partID, String uuid) {
		this.dao = dao;
		this.recId = recId;
		this.pageID = pageID;
		this.partID = partID;
		this.uuid = uuid;
	}

	public ResultInfo doInCallableStatement(CallableStatement cs)
			throws SQLException {
		// Parameter 1 is an integer output that becomes the result code. Parameters 2 to 5 are
		// inputs. Parameter 6 is a VARCHAR output that becomes the message.
		cs.registerOutParameter(1, Types.INTEGER);
		cs.setInt(2, recId);
		cs.setInt(3, pageID);
		cs.setInt(4, partID);
		cs.setString(5, uuid);
		
		cs.registerOutParameter(6, Types.VARCHAR);

		cs.execute();
		ResultInfo ret = new ResultInfo();
		ret.setCode(cs.getInt(1));
		ret.setMessage(cs.getString(6));
		return ret;
	}

}
