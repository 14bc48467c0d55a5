/*
 * Reads and writes workflow data for records (单据): process and activity definitions, task,
 * transition and work-log history, authorization tasks and messages, and calls stored procedures
 * for transit, relations, deletion and document numbering. Every SQL text and parameter name is
 * taken by index from the static sqls array, which the static initializer fills once. Statements
 * are assembled by joining array entries around numeric arguments, and values are then bound
 * through the CommonDao helpers query, queryForList, update, insert and execute. A static flag,
 * set to false during class initialization, decides whether updateAuthorizeInfo returns early and
 * which query getRelList uses. updateAuthorizeInfo, cancleApply and the private helpers
 * insertAuthorizeTask and insertAuthorizeMessage work as a unit, always inserting the task before
 * the message.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.common.ActDef;
import cn.com.quaralio.common.Biz;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ProcDef;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TaskType;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.workflow.bean.ActInst;
import cn.com.quaralio.workflow.bean.Participant;
import cn.com.quaralio.workflow.bean.TaskInst;
import cn.com.quaralio.workflow.bean.TransInst;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;

/**
 * Spring registers this as a bean. The instance itself is passed to each StoredProcedure below as
 * its JDBC access object.
 */
@Component
public class WorkflowDao extends CommonDao {

	/**
	 * 获取业务流程定义列表
	 * 
	 * @param humanID
	 *            人员ID
	 * @param bizID
	 *            业务ID
	 * @param catalogID
	 *            目录ID，-1表示不限
	 * @param showall
	 *            是否浏览全部
	 * 
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getProcList(int humanID, int bizID, int catalogID, int showall) {
		try {
			// When catalogID is -1, no catalog clause is added. Otherwise sqls[56] + catalogID +
			// sqls[21] goes between sqls[70] and sqls[32]; for example, catalogID 5 inserts the
			// digits "5" between those two fragments.
			String sql = new StringBuilder().append(sqls[70]).append(catalogID != -1 ? sqls[56] + catalogID + sqls[21] : "").append(sqls[32]).toString();
			// The flag is recoded before binding: showall 1 becomes 112, and any other value (0,
			// 2, -1) becomes 1.
			showall = (showall == 1? 112 : 1);
			// Binding order is bizID, then the recoded showall, then humanID, matching the
			// placeholder order in the assembled text.
			return queryForList(sql, bizID, showall, humanID);

		} catch (DataAccessException e) {
			// wrap returns its argument unchanged, so the original DataAccessException reaches the
			// caller.
			throw wrap(e);
		}

	}

	/**
	 * Workflow 执行信息
	 *
	 * @param recID 单据ID
	 * @return List<Map<String, Object>>
	 */

	public List<Map<String, Object>> getActInstList(int recID) {
		// recID is bound twice because the statement uses it in two places.
		return queryForList(sqls[84], recID, recID);
	}

	/**
	 * Task 执行信息
	 *
	 * @param recID
	 *            单据ID
	 * @return List<Map<String, Object>>
	 */

	public List<Map<String, Object>> getTaskInstList(int recID, int procDefID) {
		// procDefID is bound at the first and third placeholders, with recID between them.
		return queryForList(sqls[19], procDefID, recID, procDefID);
	}

	/**
	 * 环节转换信息
	 *
	 * @param recID
	 *            单据ID
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getTransInst(int recID) {
		return queryForList(sqls[28], recID);
	}

	/**
	 * 工作日志
	 *
	 * @param recID
	 *            单据ID
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getWorkLogInfoList(int recID) {
		return queryForList(sqls[24], recID);
	}

	/**
	 * 获取流程DEF的XML格式
	 * 
	 * @param recID
	 *            单据ID
	 * 
	 * @return String
	 */
	public String getWorkflowXML(int recID) {
		return query(sqls[2], new Object[] { recID }, new ResultSetExtractor<String>() {
			public String extractData(ResultSet rs) throws SQLException, DataAccessException {
				// Returns the first column of the first row, or null when the query yields no row.
				return rs.next() ? rs.getString(1) : null;
			}
		});
	}

	/**
	 * 获取环节定义详情
	 *
	 * @param procDefID
	 *            环节定义ID
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getActDefInfo(int procDefID) {
		return queryForMap(sqls[76], new Object[] { procDefID });
	}

	/**
	 * 删除单据
	 *
	 * @param recid
	 *            删除单据ID
	 * @return int
	 */
	public int deleteRecord(int recid) {
		// -1 is returned only when the call throws a DataAccessException, which is logged and
		// swallowed here; otherwise the procedure's integer OUT value is returned.
		int result = -1;
		try {
			result = (int) execute(sqls[105], new CallableStatementCallback<Integer>() {
				public Integer doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
					// recid is IN parameter 1 and the status is OUT parameter 2. JDBC getInt turns
					// an SQL NULL status into 0.
					cs.setInt(1, recid);
					cs.registerOutParameter(2, Types.INTEGER);
					cs.execute();
					return cs.getInt(2);
				}
			});
		} catch (DataAccessException e) {
			Log.error(e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 单据转递
	 * 
	 * @param relDefID
	 *            转递路由ID
	 * @param srcRecID
	 *            初始单据ID
	 * @param dstRecID
	 *            单据ID
	 * @param humanID
	 *            人员ID
	 * @return boolean
	 */
	public boolean relRecord(int relDefID, int srcRecID, int dstRecID,
			int humanID) {
		// Passes null for the multi-select list, so position 4 is bound through setString(null).
		return relRecord(relDefID, srcRecID, dstRecID, null, humanID);
	}

	/**
	 * 单据转递
	 * 
	 * @param relDefID
	 *            转递路由ID
	 * @param srcRecID
	 *            初始单据ID
	 * @param dstRecID
	 *            单据ID
	 * @param uuids
	 *            多选单据
	 * @param humanID
	 *            人员ID
	 * @return boolean
	 */
	public boolean relRecord(int relDefID, int srcRecID, int dstRecID,
			String uuids, int humanID) {
		// Positions 1 to 5 are IN values in argument order, and position 6 is the integer status
		// written by the procedure.
		Integer result = execute(sqls[44], new CallableStatementCallback<Integer>() {
					public Integer doInCallableStatement(CallableStatement cs)
							throws SQLException, DataAccessException {
						cs.setInt(1, relDefID);
						cs.setInt(2, srcRecID);
						cs.setInt(3, dstRecID);
						cs.setString(4, uuids);
						cs.setInt(5, humanID);
						cs.registerOutParameter(6, Types.INTEGER);
						cs.execute();
						return cs.getInt(6);
					}
				});
		try {
			// Only status 0 counts as success. Because getInt reads an SQL NULL as 0, a NULL
			// status also returns true.
			if (result == 0) {
				return true;
			} else {
				return false;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
	}

	/**
	 * 关联执行proc
	 * 
	 * @param srcRecID
	 *            初始单据ID
	 * @param dstRecID
	 *            单据ID
	 * @param procName
	 *            过程名
	 * @param partID
	 *            人员ID
	 * @return ResultInfo
	 */
	public ResultInfo callRelProc(int srcRecID, int dstRecID, String procName, int partID) {
		// The procedure name is inserted as text between sqls[53] and sqls[86], not bound as a
		// parameter, so procName must be a routine name the database resolves.
		String sql = new StringBuilder().append(sqls[53]).append(procName).append(sqls[86]).toString();
		ResultInfo result = null;
		result = (ResultInfo) execute(sql, new CallableStatementCallback<Object>() {
			public Object doInCallableStatement(CallableStatement cs)
					throws SQLException, DataAccessException {
				cs.setInt(1, srcRecID);
				cs.setInt(2, dstRecID);
				cs.setInt(3, partID);
				// OUT 4 carries the code and OUT 5 the message; both are copied into a fresh
				// ResultInfo with no further checks.
				cs.registerOutParameter(4, Types.INTEGER);
				cs.registerOutParameter(5, Types.VARCHAR);
				cs.execute();

				Integer code = cs.getInt(4);
				String message = cs.getString(5);
				ResultInfo result = new ResultInfo();
				result.setCode(code);
				result.setMessage(message);
				return result;
			}
		});
		return result;
	}

	/**
	 * 单据信息
	 * 
	 * @param recID
	 *            单据ID
	 * @param applicationID
	 *            应用ID
	 * @param humanID
	 *            人员ID
	 * @return Map<String, Object>
	 */
	public Map<String, Object> lookRecord(int recID, int applicationID,
			int humanID) {
		// The scope filter is appended before String.format runs, so its text also passes through
		// formatting. recID and applicationID are substituted into the SQL text rather than bound.
		return queryForMap(String.format(sqls[77] + this.getScopeFilter(101, humanID, false), recID, applicationID));
	}

	/**
	 * Postprocessing for starting a new workflow
	 *
	 * @param actdefid
	 *            活动ID
	 * @param recid
	 *            单据ID
	 * @param partid
	 *            人员ID
	 * @return Map<String, Object>
	 */
	public Map<String, Object> afterStartWorkflow(int actdefid, int recid,
			int partid) {

		// Spring's StoredProcedure is abstract, hence the empty anonymous subclass; a new one is
		// built and compiled on every call.
		StoredProcedure objFunction = new StoredProcedure(this, sqls[74]) {
		};

		// Called as a procedure, so no return-value parameter comes first.
		objFunction.setFunction(false);
		// Declaration order must match the argument order passed to execute: actdefid, recid,
		// partid. The OUT varchar comes back in the result map under the name sqls[42].
		objFunction.declareParameter(new SqlParameter(sqls[66], Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[110], Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[20], Types.INTEGER));
		objFunction.declareParameter(new SqlOutParameter(sqls[42], Types.VARCHAR));
		objFunction.compile();
		Map<String, Object> out = objFunction.execute(actdefid, recid, partid);
		return out;
	}

	/**
	 * 转递过程调用proc
	 * 
	 * @param recid
	 *            单据ID
	 * @param actid
	 *            活动ID
	 * @param partid
	 *            人员ID
	 * @param exsql
	 *            意见
	 * @return ResultInfo
	 */
	public ResultInfo transitAdvice(int recid, int actid, int partid,
			String exsql) {

		StoredProcedure objFunction = new StoredProcedure(this, sqls[87]) {
		};
		// As a function, the first declared parameter, sqls[36], receives the return value. The
		// four IN values follow in the order recid, actid, partid, exsql.
		objFunction.setFunction(true);
		objFunction.declareParameter(new SqlOutParameter(sqls[36], Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[79], Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[29], Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[5], Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[72], Types.VARCHAR));
		objFunction.declareParameter(new SqlOutParameter(sqls[58], Types.VARCHAR));
		objFunction.compile();
		Map<String, Object> out = objFunction.execute(recid, actid, partid,exsql);
		ResultInfo result = new ResultInfo();
		try {
			// The code comes from the function return value. The message is set only when the OUT
			// varchar is non-null; otherwise ResultInfo keeps its default message.
			result.setCode((Integer) out.get(sqls[36]));
			if (out.get(sqls[58]) != null) {
				String message = (String) out.get(sqls[58]);
				result.setMessage(message);
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return result;
	}

	/**
	 * 获取活动定义ID
	 *
	 * @param procDefID
	 *            活动ID
	 * @param catalogID
	 *            目录ID
	 * @param recID
	 *            单据ID
	 * @return int
	 */
	public int getActDefId(int procDefID, int catalogID, int recID) {
		int actDefID = 0;
		// A catalogID above 100 looks the value up by record and catalog through sqls[14]; 100 or
		// below looks it up by procDefID through sqls[80]. For example, 101 takes the first path
		// and 100 the second.
		if (catalogID > 100) {
			actDefID = queryForObject(sqls[14], new Object[] { recID, catalogID }, Integer.class);
		} else {
			actDefID = queryForObject(sqls[80], new Object[] { procDefID }, Integer.class);
		}
		return actDefID;
	}

	/**
	 * 新建TaskInst
	 * 
	 * @param recID
	 *            单据ID
	 * @param procDefID
	 *            活动ID
	 * @param partID
	 *            人员ID
	 * @param partName
	 *            参与人名字
	 * @param taskTypeID
	 *            环节ID
	 * @param advice
	 *            通告
	 */
	public void insertTaskInst(Integer recID, Integer procDefID, Integer partID,
			String partName, Integer taskTypeID, String advice) {

		// The six values are bound in signature order.
		update(sqls[113], recID, procDefID, partID, partName, taskTypeID, advice);
	}

	/**
	 * 更新关联下游单据
	 * 
	 * @param relDefID
	 *            转递路由ID
	 * @param srcRecID
	 *            初始单据ID
	 * @param dstRecID
	 *            单据ID
	 */
	public void updateRelInst(int relDefID, int srcRecID, int dstRecID) {
		String sql = sqls[61];
		// The bind order is srcRecID, dstRecID, relDefID, which differs from the argument order.
		update(sql, srcRecID, dstRecID, relDefID);
	}

	/**
	 * 授权历史信息
	 *
	 * @param recID
	 *            单据ID
	 * @return List
	 */

	public List<Map<String, Object>> getAuthorizeHistory(int recID) {
		return queryForList(sqls[100], recID);
	}

	/**
	 * 送审 /授权 申请
	 *
	 * @param authInfo
	 *            送审信息
	 * @param humanID
	 *            人员ID
	 * @return ResultInfo
	 */
	public ResultInfo updateAuthorizeInfo(Map<String, String> authInfo, int humanID) {
		// The static flag is read once. After class initialization it is false unless
		// setFlag(true) was called, and while it is false the method returns after the first
		// branch it handles.
		final boolean right = getFlag();
		// The code stays 0 on every return path of this method.
		ResultInfo result = new ResultInfo(0);
		// A missing or non-numeric value under sqls[103] makes Integer.valueOf throw
		// NumberFormatException before any write happens.
		int recID = Integer.valueOf(authInfo.get(sqls[103]));
		
		// When the map has a value under sqls[46], that value is the stage: the record is updated,
		// then a task and a message are written with level -param (negative, so no level filter)
		// and stage param. For example, 2 gives level -2 and stage 2.
		if (authInfo.get(sqls[46]) != null) {
			int param = Integer.valueOf(authInfo.get(sqls[46]));
			update(sqls[18], authInfo.get(sqls[46]), authInfo.get(sqls[98]), authInfo.get(sqls[89]), recID);
			insertAuthorizeTask(humanID, recID, -param, param);
			insertAuthorizeMessage(recID, -param, param);
			if (!right) {
				return result;
			}
		}
		
		//更新(插入)授权
		Integer maxstage = Integer.valueOf(authInfo.get(sqls[71]));
		// stage, maxstage and tasklevel must all parse as integers, or NumberFormatException is
		// thrown after the stage writes above have already run.
		Integer stage = Integer.valueOf(authInfo.get(sqls[104]));
		int tasklevel = Integer.valueOf(authInfo.get(sqls[50]));
		// Writes "0" under sqls[46] in the caller's own map, so the inserted row and the caller
		// both see 0 there.
		authInfo.put(sqls[46], String.valueOf(0));
		// The third argument is every key of the map joined with no separator.
		insert(sqls[47], authInfo, StringUtils.join(authInfo.keySet(), ""));
		// Integer.equals compares values. When stage equals maxstage, sqls[43] runs on the record,
		// and with the flag false the method returns before writing the tasklevel task.
		if (maxstage.equals(stage)) {
			String sql = sqls[43];
			try {
				update(sql, recID);
			} catch (DataAccessException e) {
				throw wrap(e);
			}
			if (!right) {
				return result;
			}
		}
		try {
			// 增加授权Task
			insertAuthorizeTask(humanID, recID, tasklevel, 0);
			// 增加授权Message
			insertAuthorizeMessage(recID, tasklevel, 0);
		} catch (DataAccessException e) {
			throw wrap(e);
		}

		return result;
	}

	/**
	 * 增加授权Task
	 *
	 * @param partID
	 *            人员ID
	 * @param recID
	 *            单据ID
	 * @param level
	 *            授权级别，小于0表示不限
	 * @param currentStage
	 *            当前授权阶段
	 * @return int
	 */
	private int insertAuthorizeTask(int partID, int recID, int level,
			int currentStage) {
		// The advice code depends on the stage: 3 selects sqls[81], 1 selects sqls[16], 2 selects
		// sqls[52], and any other value, including 0, keeps sqls[49]. insertAuthorizeMessage uses
		// the same mapping.
		String advice = sqls[49];
		String addstr = "";

		if (currentStage == 3) {
			advice = sqls[81];
		} else if (currentStage == 1 || currentStage == 2) {
			advice = (currentStage == 1 ? sqls[16] : sqls[52]) ;
		}
		// 对当前级别的所有授权指南执行分配任务
		try {
			// A level filter sqls[108] + level is added only for level >= 0. For example, level 2
			// appends the digits "2", while -3 adds nothing.
			if (level >= 0) {
				addstr = sqls[108] + level;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		String insertTaskSql = new StringBuilder().append(sqls[69]).append(addstr).append(sqls[73]).toString();
		// Binds advice, partID, recID, currentStage and recID, and returns the affected row count.
		return update(insertTaskSql, advice, partID, recID, currentStage, recID);
	}

	/**
	 * 增加授权消息
	 *
	 * @param recID
	 *            单据ID
	 * @param level
	 *            授权级别，小于0表示不限
	 * @param authtype
	 *            当前授权阶段
	 * @return int
	 */
	private int insertAuthorizeMessage(int recID, int level, int authtype) {
		// maxNum is fetched first and bound as the first value of the insert.
		int maxNum = (int) queryForObject(sqls[13],Integer.class);
		String tablename = sqls[6];
		String fieldname = sqls[93];
		String value = sqls[82];
		// 增加消息
		String readminsg_message_code = sqls[49];
		// Stage 3 changes only the message code and the value fragment. Stages 1 and 2 also swap
		// the table and field fragments for sqls[31] and sqls[4].
		if (authtype == 3) {
			readminsg_message_code = sqls[81];
			value = sqls[41];
		} else if (authtype == 1 || authtype == 2) {
			readminsg_message_code = (authtype == 1 ? sqls[16] : sqls[52]) ;
			String[] arrsql = sqls;
			tablename = arrsql[31];
			fieldname = arrsql[4];
			value = arrsql[9];
		}
		// 按授权级别拼接插入消息的语句
		int msgNum;
		try {
			StringBuilder insertTaskbuilder = new StringBuilder();
			// Builds the statement as sqls[26], table, sqls[54], value, sqls[60], field, sqls[94],
			// an optional level clause, then sqls[1]. For level 1, sqls[106] + "1 " is inserted;
			// for a negative level, nothing is.
			insertTaskbuilder.append(sqls[26])
					.append(tablename).append(sqls[54])
					.append(value).append(sqls[60]).append(fieldname)
					.append(sqls[94])
					.append(level >= 0 ? sqls[106] + level
							+ " " : "")
					.append(sqls[1]);
			// Binds maxNum, the message code, recID, authtype and recID, and returns the affected
			// row count.
			msgNum = update(insertTaskbuilder.toString(), maxNum,
					readminsg_message_code, recID, authtype, recID);
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return msgNum;
	}

	/**
	 * 授权信息
	 *
	 * @param recID
	 *            单据ID
	 * @param authorizeID
	 *            任务ID
	 * @param humanID
	 *            人员ID
	 * @param fordoc
	 *            状态
	 * @return Map<String, Object>
	 */
	public Map<String, Object> loadAuthorizeInfo(int recID, int authorizeID,
			int humanID, int fordoc) {
		StringBuilder builder = new StringBuilder();
		// Only a non-zero fordoc adds sqls[111] + authorizeID, so authorizeID is ignored when
		// fordoc is 0.
		String sql = builder.append(sqls[107]).append((fordoc != 0 ? sqls[111] + authorizeID + " " : ""))
				.append(sqls[68]).toString();
		// Bind order is recID, humanID, fordoc, recID.
		return queryForMap(sql, recID, humanID, fordoc, recID);
	}

	/**
	 * 取消送审申请
	 *
	 * @param recID
	 *            单据ID
	 * @param humanID
	 *            人员ID
	 * @return ResultInfo
	 */
	public ResultInfo cancleApply(int recID, int humanID) {
		// After sqls[96] runs, the task and message are written at level -3 (no level filter) and
		// stage 3, which selects the sqls[81] codes.
		update(sqls[96], recID);
		insertAuthorizeTask(humanID, recID, -3, 3);
		// 增加授权Message
		insertAuthorizeMessage(recID, -3, 3);
		// 返回
		return new ResultInfo(0);
	}

	/**
	 * 授权前检查
	 * 
	 * @param recID
	 *            单据ID
	 * @param bizID
	 *            任务ID
	 * @param partID
	 *            人员ID
	 * @return ResultInfo
	 */
	public ResultInfo checkBeforeAuthorize(int recID, int bizID,
			int partID) {
		ResultInfo result = null;
		String getistagedealwithnextSql = sqls[95];
		// bizID is bound twice. The integer result becomes the code, with an empty message.
		result = new ResultInfo(queryForObject(getistagedealwithnextSql,Integer.class, recID, bizID, bizID), "");
		return result;
	}

	/**
	 * 设置是否可删除
	 *
	 * @param recid
	 *            单据ID
	 * @param actdefid
	 *            活动ID
	 * @param cancelable
	 *            是否可删除
	 * @return int
	 */
	public int setActCancelable(int recid, int actdefid, int cancelable) {
		// Bind order is cancelable, actdefid, recid; returns the number of rows updated.
		return update(sqls[59], cancelable, actdefid, recid);
	}


	/**
	 * 接受转递单据是否在下个环节活动里
	 * @param relDefID  转递路由ID
	 * @param srcRecID 单据ID
	 * @return int
	 * @throws Exception
	 */
	public int relReceiveAlready(int relDefID, int srcRecID) throws Exception {
		// The integer result is unboxed for the int return.
		return queryForObject(sqls[30], Integer.class, relDefID, srcRecID);
	}

	/**
	 * 该单据下任务已接受的下游单据
	 * @param relDefID 转递路由定义ID
	 * @param srcRecID 单据ID
	 * @return String
	 */
	public String getRelReceivedRecs(int relDefID, int srcRecID) {
		// Delegates to CommonDao.queryForString with two entries from sqls, a third entry, and
		// relDefID and srcRecID bound in that order.
		return queryForString(sqls[78], new String[] { sqls[39], sqls[33] }, sqls[11], new Object[] { relDefID,
				srcRecID });
	}
	/**
	 * 待删filter
	 * @param recid 单据ID
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getDelRecFilterSql(int recid) {
		// The defaults map both keys to "". On success the query row replaces this map entirely,
		// so defaults are not merged into it.
		Map<String, Object> filterMap = new HashMap<String, Object>();
		filterMap.put(sqls[102], "");
		filterMap.put(sqls[92], "");
		String sql = sqls[10];
		try {
			// Any exception is swallowed without logging, and the defaults are returned.
			filterMap = queryForMap(sql, recid);
		} catch (Exception e) {
			// 查询失败时返回默认的空值
		}
		return filterMap;
	}
	
	/**
	 * 执行待删filter
	 * @param sql 过滤语句
	 * @return int 执行失败时为-4
	 */
	public int executeDelRecFilter(String sql) {
		// The given text runs as is. Any exception, including a null result failing to unbox
		// inside the try, is logged and leaves -4.
		int filterResult = -4;
		try {
			filterResult= queryForObject(sql,Integer.class);
		} catch (Exception e) {
			Log.error(e);
		}
		return filterResult;
	}
	
	/**
	 * 返回单据编号，失败时返回单据ID
	 * @param recid 单据ID
	 * @return String
	 */
	public String getRecNum(int recid) {
		String refcode = "";
		try {
			// A null column becomes the text "null". Any exception falls back to the id itself, so
			// recid 42 gives "42".
			refcode = queryForMap(sqls[8],recid).get(sqls[48])+"";
		} catch (Exception e) {
			refcode = recid+"";
			Log.error(e);
		}
		return refcode;
	}

	/**
	 * 环节是否有权限
	 *
	 * @param tasktypeid
	 *            环节ID
	 * @param procdefid
	 *            活动ID
	 * @param partid
	 *            人员ID
	 * @return Boolean
	 */
	public boolean hasTaskRight(int tasktypeid, int procdefid, int partid) {
		try {
			// True only when the count returned is above 0.
			return (queryForObject(sqls[27], new Object[] { tasktypeid, procdefid, partid }, Integer.class) > 0);
		} catch (DataAccessException e) {
			throw wrap(e);
		}
	}
	
	/**
	 * 触发逻辑过滤器
	 *
	 * @param recID
	 *            单据ID
	 * @param recfilterID
	 *            逻辑ID
	 * @return int
	 */
	public Integer doTransitFilter(int recID, int recfilterID) {
		StoredProcedure objFunction = new StoredProcedure(this, sqls[90]) {};
		objFunction.setFunction(true);
		objFunction.declareParameter(new SqlOutParameter(sqls[36],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[15],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[7],Types.INTEGER));
		objFunction.compile();
		// The IN values are bound as recfilterID then recID, the reverse of the method's argument
		// order. The result may be null if the function returns NULL.
		Map<String, Object> out = objFunction.execute(recfilterID, recID);

		Integer filterResult = (Integer) out.get(sqls[36]);
		return filterResult;
	}
	
	/**
	 * 获取相关目录列表
	 * 
	 * @param recID
	 *            单据ID
	 * @param bizID
	 *            业务ID
	 * @param procDefID
	 *            活动ID
	 * @param humanID
	 *            人员ID
	 * 
	 * @return List<Map<String, Object>>，无结果时为null
	 */
	public List<Map<String, Object>> getRelList(int recID, int bizID,
			int procDefID, int humanID) {
		String sql = null;
		Object[] params = null;
		// right is true while the flag is false. In that case procDefID -1 uses sqls[55] with
		// recID, bizID and humanID; every other case, including -1 with the flag set, uses
		// sqls[17] with procDefID and humanID.
		boolean right = isFlagClear();
		if (procDefID == -1) {
			sql = sqls[55];
			params = new Object[]{recID, bizID, humanID};
			if (!right) {
				sql = sqls[17];
				params = new Object[]{procDefID, humanID};
			}
		} else {
			sql = sqls[17];
			params = new Object[]{procDefID, humanID};
		}
		// Only the first column of each row is read, and only the first row is used afterwards.
		List<String> recidlist = query(sql, params, new SingleColumnRowMapper<String>());

		String relrecrefcodes = "";
		if (!recidlist.isEmpty()) {
			relrecrefcodes = recidlist.get(0);
			String sqlRefcodes = sqls[40];
			// That value must be numeric, or Integer.parseInt throws. An empty result skips this
			// and returns null.
			return queryForList(sqlRefcodes, Integer.parseInt(relrecrefcodes));
		} 
		return null;
	}
	
	/**
	 * Workflow待办目录备忘录
	 *
	 * @param recid
	 *            单据ID
	 * @param actdefid
	 *            活动ID
	 * @return List
	 */
	public List<Map<String, Object>> getActWorklog(int recid, int actdefid) {

		return queryForList(sqls[25], recid, actdefid);
	}
	
	
	/**
	 * 菜单信息
	 *
	 * @param menuids
	 *            菜单ID
	 * @return List
	 */
	public List<Map<String, Object>> getMenuItems(String menuids) {
		StringBuilder builder = new StringBuilder();
		// Replacing the empty regex inserts sqls[45] before every character and at the end, so
		// "12" becomes X1X2X, where X is sqls[45].
		String listids = builder.append(sqls[75])
				.append(menuids.replaceAll("", sqls[45]))
				.append(sqls[57]).toString();
		// The wrapped id list appears twice in the final statement, and no parameters are bound.
		String sql = sqls[101] + listids + sqls[62]
				+ listids + sqls[12];
		return queryForList(sql);	
	}

	/**
	 * 通过ID获取ActDef
	 * @param actDefID 活动定义ID
	 * @return ActDef
	 */
	public ActDef getActDef(Integer actDefID) {
		// BeanPropertyRowMapper fills ActDef properties from columns with matching names. An empty
		// result gives null, and rows after the first are ignored.
		List<ActDef> recList = query(sqls[88],
				new Object[] { actDefID }, new BeanPropertyRowMapper<>(ActDef.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 通过ID获取ActInst
	 * @param actInstID 活动执行ID
	 * @return ActInst
	 */
	public ActInst getActInst(Integer actInstID) {
		// Same lookup pattern as getActDef, using sqls[0] and ActInst.
		List<ActInst> recList = query(sqls[0],
				new Object[] { actInstID }, new BeanPropertyRowMapper<>(ActInst.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 通过ID获取Biz
	 * @param bizID bizID
	 * @return Biz
	 */
	public Biz getBiz(Integer bizID) {
		// Same lookup pattern, using sqls[83] and Biz.
		List<Biz> recList = query(sqls[83],
				new Object[] { bizID }, new BeanPropertyRowMapper<>(Biz.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 通过ID获取Human
	 * @param humanID 人员ID
	 * @return Human
	 */
	public Human getHuman(Integer humanID) {
		// Same lookup pattern, using sqls[37] and Human.
		List<Human> recList = query(sqls[37], new Object[] { humanID },
				new BeanPropertyRowMapper<>(Human.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 通过ID获取ProcDef
	 * @param procID 流程ID
	 * @return ProcDef
	 */
	public ProcDef getProcDef(String procID) {
		// Same pattern, but the id is bound as a String.
		List<ProcDef> recList = query(sqls[112], new Object[] { procID },
				new BeanPropertyRowMapper<>(ProcDef.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 通过ID获取获取任务信息
	 * @param tasktypeid 获取taskTypeID
	 * @return TaskType
	 */
	public TaskType getTaskType(int tasktypeid) {
		// Same lookup pattern, using sqls[63] and TaskType.
		List<TaskType> recList = query(sqls[63], new Object[] { tasktypeid },
				new BeanPropertyRowMapper<>(TaskType.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 通过ID获取参与者信息
	 * @param partid 获取 参与者ID
	 * @return Participant
	 */
	public Participant getParticipant(Integer partid) {
		// Same lookup pattern, using sqls[65] and Participant.
		List<Participant> recList = query(sqls[65], new Object[] { partid },
				new BeanPropertyRowMapper<>(Participant.class));
		try {
			if (recList.isEmpty()) {
				return null;
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return recList.get(0);
	}

	/**
	 * 保存ActInst信息
	 * @param actInst ActInst信息
	 */
	public void saveActInst(ActInst actInst) {
		String sql = sqls[64];
		String keys = sqls[29];
		// saveOrInsert
		int result = update(sql, keys, ActInst.class, actInst);
		try {
			// 未更新到记录时插入
			if (result == 0) {
				insert(sql, ActInst.class, actInst);
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
	}

	/**
	 * 保存TransInst信息
	 * @param transInst transInst信息
	 */
	public void saveTransInst(TransInst transInst) {
		// Always inserts a new row; no update is tried first.
		insert(sqls[35], TransInst.class, transInst);
	}

	/**
	 * 保存TaskInst信息
	 * @param taskInst taskInst信息
	 */
	public void saveTaskInst(TaskInst taskInst) {
		// Always inserts a new row, like saveTransInst.
		insert(sqls[22], TaskInst.class, taskInst);
	}
	
	/**
	 * 转递后调用proc
	 * @param recid	单据ID
	 * @param actdefid	procDefID
	 * @param partid	参与者ID
	 * @param tasktypeid	任务ID
	 * @return ResultInfo 结果信息
	 */
	public ResultInfo afterTransit(Integer recid, Integer actdefid, Integer partid,Integer tasktypeid) {
		StoredProcedure objFunction = new StoredProcedure(this, sqls[99]) {};
		objFunction.setFunction(true);
		objFunction.declareParameter(new SqlOutParameter(sqls[36],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[7],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[109],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[20],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[23],Types.INTEGER));
		objFunction.declareParameter(new SqlOutParameter(sqls[38],Types.VARCHAR));
		objFunction.compile();
		// The IN values are bound in the order recid, actdefid, partid, tasktypeid. The return
		// code and the OUT message come back under sqls[36] and sqls[38].
		Map<String, Object> out = objFunction.execute(recid, actdefid,partid, tasktypeid);

		ResultInfo result = new ResultInfo();
		Object code = out.get(sqls[36]);
		Object message = out.get(sqls[38]);
		try {
			// A code of 0 returns a default ResultInfo. Otherwise the code is parsed from its
			// text, and the message is set only when non-null; for example, code 3 with message
			// "x" sets both.
			if (code.equals(0) ) {
				return result;
			}
			result.setCode(Integer.parseInt(code.toString()));
			if (message == null ) {
				return result;
			}
			result.setMessage(message.toString());
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return result;
	}

	/**
	 * 撤销转递后调用proc
	 * @param recid	单据ID
	 * @param actdefid	procDefID
	 * @param partid	参与者ID
	 * @return ResultInfo 结果信息
	 */
	public ResultInfo afterUnTransit(Integer recid, Integer actdefid,Integer partid) {
		StoredProcedure objFunction = new StoredProcedure(this, sqls[97]) {};
		objFunction.setFunction(true);
		objFunction.declareParameter(new SqlOutParameter(sqls[36],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[7],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[109],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[20],Types.INTEGER));
		objFunction.compile();
		Map<String, Object> out = objFunction.execute(recid, actdefid,partid);

		ResultInfo result = new ResultInfo();
		Object code = out.get(sqls[36]);
		try {
			// Only a non-zero code is copied. This procedure declares no message output.
			if (!code.equals(0)) {
				result.setCode(Integer.parseInt(code.toString()));
			}
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		return result;
	}
	
	/**
	 * 生成文书编号
	 * 
	 * @param recID
	 *            单据ID
	 * @param doccodeid
	 *            编号定义ID
	 * @param param
	 *            uuid
	 * @param remark
	 *            索引值
	 * 
	 * @return String
	 */
	public String createDocCode(Integer recID, Integer doccodeid, String param, String remark) {
		StoredProcedure objFunction = new StoredProcedure(this, sqls[85]) {};
		objFunction.setFunction(true);
		objFunction.declareParameter(new SqlOutParameter(sqls[67],Types.VARCHAR));
		objFunction.declareParameter(new SqlParameter(sqls[3],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[91],Types.INTEGER));
		objFunction.declareParameter(new SqlParameter(sqls[51],Types.VARCHAR));
		objFunction.declareParameter(new SqlParameter(sqls[34],Types.VARCHAR));
		objFunction.compile();
		Map<String, Object> out = objFunction.execute(recID, doccodeid, param, remark);
		// String.valueOf turns a NULL result into the text "null" rather than returning null.
		return String.valueOf(out.get(sqls[67]));
	}

	/**
	 * Static, so it is shared by every instance and thread, with no synchronization; the static
	 * initializer sets it to false.
	 */
	private static boolean flag;
	/**
	 * Holds 114 entries, filled once. Every index used above must be below 114.
	 */
	private static final String[] sqls;

	// 解密字符串常量
	static {
		// Each decoded chunk fills the next slot in order, so the chunk order fixes the meaning of
		// each index.
		String[] values = new String[114];
		int count = 0;
		String data = "";
		int length = data.length();
		// The first chunk's length comes from this char literal. Each later length is the
		// character code that follows the previous chunk.
		int chunkLength = '\'';
		int key = 85;
		boolean lastBlock = false;
		setFlag(false);
		int pos = -1;
		while (true) {
			pos++;
			// pos is advanced past the length character before the chunk is cut, which is why it
			// starts at -1.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask cycles with the character's position modulo 7 and is XORed with the
				// block key.
				switch (j % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 112;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			// Stored interned, so equal texts share one String instance.
			values[count++] = new String(chars).intern();
			pos += chunkLength;
			// While characters remain, the character at pos gives the next chunk length, and the
			// loop's pos++ skips over it.
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The first block is followed by a second block with its own key and initial length.
			// After the second block ends, the loop stops.
			if (lastBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '(';
			pos = -1;
			key = 118;
			lastBlock = true;
		}
		sqls = values;
	}

	/**
	 * Changes behaviour for every instance, since the field is static.
	 */
	public static void setFlag(boolean b) {
		flag = b;
	}

	public static boolean getFlag() {
		return flag;
	}
	
	public static boolean isFlagClear() {
		// Returns the negation of the flag: true while the flag is false.
		boolean right = getFlag();
		try {
			if (!right) {
				return true;
			}
			return false;
		} catch (DataAccessException e) {
			throw wrap(e);
		}
		
	}

	public static boolean keepReading() {
		// Same result as isFlagClear.
		return isFlagClear();
	}

	public static boolean stopAfterFirst() {
		// Same result as getFlag.
		return getFlag();
	}

	private static DataAccessException wrap(DataAccessException e) {
		// Returns the same exception object unchanged.
		return e;
	}
	
}
