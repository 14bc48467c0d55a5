/*
 * Transactional Spring service that drives a workflow record: starting it, checking and filtering
 * a transit, working out the target of an automatic transit, and carrying out the transit.
 * Starting and transiting call stored procedures declared anew on each call through
 * StoredProcedure subclasses, and hand follow-up work to WorkflowDao only when the procedure
 * reports success. Lookups of activity instances, definitions, rights and filters all go through
 * WorkflowDao. Task type names are read once into taskAlias and served from memory afterwards.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.common.ActDef;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.workflow.bean.ActInst;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 工作流的启动与转递
 */
@Component
@Transactional
public class WorkflowManager {
	@Autowired
	private WorkflowDao workflowDao;

	// 任务类型ID对应的任务名称
	private Map<Integer, String> taskAlias;

	/**
	 * 由业务启动工作流，创建单据并进入流程的第一个环节
	 *
	 * @param bizID   业务ID
	 * @param humanID 人员ID
	 * @param uuid    多选单据
	 * @return 过程的输出：code(小于0为错误)、message、recID、actDefID、hasFlow
	 */
	public Map<String, Object> startWorkflow(Integer bizID, Integer humanID, String uuid) {
		// execute binds bizID, humanID and uuid to the declared input parameters in order; the
		// five outputs come back in the result map under their declared names.
		StoredProcedure sp = new WorkflowManagerProcedure3(this, workflowDao, "sp_StartWorkflow");
		sp.setFunction(false);
		sp.declareParameter(new SqlParameter("bizID", Types.INTEGER));
		sp.declareParameter(new SqlParameter("humanID", Types.INTEGER));
		sp.declareParameter(new SqlParameter("uuid", Types.VARCHAR));
		sp.declareParameter(new SqlOutParameter("code", Types.INTEGER));
		sp.declareParameter(new SqlOutParameter("message", Types.VARCHAR));
		sp.declareParameter(new SqlOutParameter("recID", Types.INTEGER));
		sp.declareParameter(new SqlOutParameter("actDefID", Types.INTEGER));
		sp.declareParameter(new SqlOutParameter("hasFlow", Types.INTEGER));
		sp.compile();
		// Copied into a HashMap so the results of afterStartWorkflow can be merged in; its keys
		// overwrite procedure outputs of the same name.
		Map<String, Object> result = new HashMap<String, Object>(sp.execute(bizID, humanID, uuid));
		// Follow-up runs only when code is at least 0 and hasFlow is 1, with -1 and 0 given as
		// defaults for missing values. Example: code 0, hasFlow 1, actDefID 12, recID 345 calls
		// afterStartWorkflow(12, 345, humanID).
		if (ValueUtils.getInt(result, "code", -1) >= 0 && ValueUtils.getInt(result, "hasFlow", 0) == 1) {
			result.putAll(workflowDao.afterStartWorkflow(ValueUtils.getInt(result, "actDefID", -1), ValueUtils.getInt(result, "recID", -1), humanID));
		}
		return result;
	}

	/**
	 * 转递前检查：环节实例未完成，参与人有此任务的权限，并通过环节的过滤条件
	 *
	 * @return code为0时可以转递
	 */
	public ResultInfo checkBeforeTransit(int recID, int actID, int taskTypeID) {
		ActInst actInst = workflowDao.getActInst(actID);
		// Codes: -1 instance missing or completed (completed equal to 1), -2 no right for this
		// task type at the definition and participant, -3 filter returned a negative value, 0
		// allowed; checks run in that order so the first failure decides.
		if (actInst == null || Integer.valueOf(1).equals(actInst.getCompleted())) {
			return new ResultInfo(-1);
		}
		if (!workflowDao.hasTaskRight(taskTypeID, actInst.getActDefID(), actInst.getPartID())) {
			return new ResultInfo(-2);
		}
		ActDef actDef = workflowDao.getActDef(actInst.getActDefID());
		// A filter is applied only when the definition exists and its filterID is positive;
		// otherwise this step passes.
		if (actDef != null && actDef.getFilterID() != null && actDef.getFilterID() > 0
				&& workflowDao.doTransitFilter(recID, actDef.getFilterID()) < 0) {
			return new ResultInfo(-3);
		}
		return new ResultInfo(0);
	}

	/**
	 * 按转递方向(目标环节定义ID)执行目标环节的过滤条件
	 *
	 * @return 小于0时不能转递
	 */
	public int directTransitFilter(int recID, int actID, int direction) {
		// direction is looked up as an activity definition ID; no definition or a non-positive
		// filterID gives 0, which lets the transit go ahead.
		ActDef actDef = workflowDao.getActDef(direction);
		if (actDef == null || actDef.getFilterID() == null || actDef.getFilterID() <= 0) {
			return 0;
		}
		return workflowDao.doTransitFilter(recID, actDef.getFilterID());
	}

	/**
	 * 自动转递的信息：当前环节为自动转递、只有一个转递方向且目标环节有参与人时，
	 * 返回ano(目标环节定义ID及参与人ID，以separator分隔)和taskName；否则返回空Map
	 */
	public Map<String, Object> getDirectTransitInfo(int recID, int actID, int partID, int taskTypeID, String separator) {
		// Every early return hands back this same empty map, so callers test for emptiness rather
		// than a code.
		Map<String, Object> info = new HashMap<String, Object>();
		ActInst actInst = workflowDao.getActInst(actID);
		if (actInst == null) {
			return info;
		}
		ActDef actDef = workflowDao.getActDef(actInst.getActDefID());
		if (actDef == null || !Integer.valueOf(1).equals(actDef.getAutoTrans())) {
			return info;
		}
		List<int[]> lines = new ArrayList<int[]>();
		workflowDao.query("SELECT fromActDefID, toActDefID FROM tbTransDef WHERE fromActDefID = ?", new Object[] { actInst.getActDefID() },
				new LineListExtractor(this, lines));
		// LineListExtractor fills lines with pairs whose second item is the target definition;
		// exactly one outgoing line is required, so none or several mean no automatic transit.
		if (lines.size() != 1) {
			return info;
		}
		int direction = lines.get(0)[1];
		List<int[]> nodes = new ArrayList<int[]>();
		workflowDao.query("SELECT actDefID, partID FROM tbActPart WHERE actDefID = ?", new Object[] { direction },
				new NodeListExtractor(this, nodes));
		if (nodes.isEmpty()) {
			return info;
		}
		// ano is the target definition ID followed by each participant ID, each preceded by
		// separator; direction 7, participants 3 and 5 and separator "," give "7,3,5".
		StringBuilder ano = new StringBuilder().append(direction);
		for (int[] node : nodes) {
			ano.append(separator).append(node[1]);
		}
		info.put("ano", ano.toString());
		info.put("taskName", getTaskName(this, taskTypeID));
		return info;
	}

	/**
	 * 转递单据到ano指定的环节及参与人，成功后执行转递后的过程
	 */
	public ResultInfo transit(int recID, int actID, int partID, int taskTypeID, String ano, String advice) {
		// Same pattern as startWorkflow: the six inputs are bound in the order passed to execute,
		// then code and message are read back.
		StoredProcedure sp = new WorkflowManagerProcedure5(this, workflowDao, "sp_Transit");
		sp.setFunction(false);
		sp.declareParameter(new SqlParameter("recID", Types.INTEGER));
		sp.declareParameter(new SqlParameter("actID", Types.INTEGER));
		sp.declareParameter(new SqlParameter("partID", Types.INTEGER));
		sp.declareParameter(new SqlParameter("taskTypeID", Types.INTEGER));
		sp.declareParameter(new SqlParameter("ano", Types.VARCHAR));
		sp.declareParameter(new SqlParameter("advice", Types.VARCHAR));
		sp.declareParameter(new SqlOutParameter("code", Types.INTEGER));
		sp.declareParameter(new SqlOutParameter("message", Types.VARCHAR));
		sp.compile();
		Map<String, Object> out = sp.execute(recID, actID, partID, taskTypeID, ano, advice);
		// A missing code is read as -1 and counts as failure; only code 0 goes on to the
		// follow-up.
		ResultInfo result = new ResultInfo(ValueUtils.getInt(out, "code", -1), ValueUtils.getString(out, "message"));
		if (result.getCode() != 0) {
			return result;
		}
		ActInst actInst = workflowDao.getActInst(actID);
		// The instance is read again after sp_Transit so afterTransit gets its activity definition
		// ID, which requires getActInst to still return it at this point.
		return workflowDao.afterTransit(recID, actInst.getActDefID(), partID, taskTypeID);
	}

	/**
	 * 取得任务类型的名称，首次使用时读入全部任务类型
	 */
	static String getTaskName(WorkflowManager manager, int taskTypeID) {
		// The map is filled locally and assigned only after the query returns, so a failed query
		// leaves taskAlias null and the next call tries again; unknown IDs give null.
		if (manager.taskAlias == null) {
			Map<Integer, String> alias = new HashMap<Integer, String>();
			manager.workflowDao.query("SELECT taskTypeID, taskName FROM tbTaskType", new TaskAliasExtractor(manager, alias));
			manager.taskAlias = alias;
		}
		return manager.taskAlias.get(taskTypeID);
	}
}
