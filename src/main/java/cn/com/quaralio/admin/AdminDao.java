package cn.com.quaralio.admin;

import cn.com.quaralio.common.Biz;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Pagination;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;

@Component
public class AdminDao extends CommonDao {

	// String table, filled in the class's static initializer
	private static final String[] strings;

	public Biz getBizInfo(int bizID) {
		String sql = strings[303];
		List<?> r = this.query(sql, new Object[] { bizID }, new BeanPropertyRowMapper<Biz>(Biz.class));
		return (Biz) r.get(0);
	}

	public int deleteActDefsForNoneProc(String processID) {
		// 删除所有无效的act_def
		String sql = strings[73];
		return this.update(sql, new Object[] { processID });
	}

	public void insertCommonActDef(String processID, boolean onlyActDef) {
		String sql = strings[24]
				+ (onlyActDef ? strings[266] : strings[172])
				+ strings[81];
		List<Map<String, Object>> acts = this.queryForList(sql,
				new Object[] { processID });
		int newActID = this.getAvaiableID(strings[131], strings[140], true);
		sql = strings[156];
		for (Map<String, Object> act : acts) {
			String actName = (String) act.get(strings[8]);
			Integer actType = Integer.valueOf(act.get(strings[265]).toString());
			this.update(sql, new Object[] { newActID++, processID, actName,
					actType });
		}
	}

	private String[] actRightTables = { strings[77], strings[295],
			strings[85], strings[86], strings[288], strings[139], strings[2],
			strings[267] };

	public void deleteForNoProc(String processID) {
		for (String table : actRightTables)
			this.update(strings[29] + table + strings[135],
					new Object[] { processID });
	}

	public List<Map<String, Object>> getHumanRoleList(Integer humanID) {
		String sql = strings[142];
		return this.queryForList(sql, new Object[] { humanID, humanID });
	}

	public void deleteBiz(int bizID) {
		StoredProcedure sp = new StoredProcedure(this, strings[227]) {
		};
		sp.setFunction(true);
		sp.declareParameter(new SqlOutParameter(strings[25], java.sql.Types.INTEGER));
		sp.declareParameter(new SqlParameter(strings[130], java.sql.Types.INTEGER));
		sp.compile();
		Map<String, Object> r = sp.execute(new Object[] { bizID });
		try {
			int backCode = (Integer) r.get(strings[25]);
			if (backCode == -1)
				throw new RuntimeException(strings[69]);
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
	}

	public List<Map<String, Object>> getDocGroupList(int bizID) {
		return this.queryForList(strings[18], new Object[] { bizID });
	}

	public void addDocGroup(int bizID) {
		this.update(strings[175], new Object[] { bizID, bizID });
	}

	public void delDocGroup(int bizID, String groupName) {
		this.update(strings[87], new Object[] { bizID, groupName, bizID, groupName });
	}

	public List<Map<String, Object>> getDocList(int bizID, String groupName) {
		String sql = strings[229];
		return this.queryForList(sql, new Object[] { groupName, bizID, groupName, groupName });
	}

	public void scopeTranHandler(String procID, Integer bizID, boolean isCommon) {
		String sql = strings[129];
		Object[] args;
		try {
			args = new Object[] { isCommon ? 2 : 3, procID };
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
		update(sql, args);
	}

	public void scopeTranHandler(Integer transDefID, Integer scopeType) {
		String sql = strings[27];
		this.update(sql, new Object[] { scopeType, transDefID });
	}

	public List<Map<String, Object>> getTableList(Integer processID) {
		String sql = strings[169];
		return this.queryForList(sql, new Object[] { processID });
	}

	public List<Map<String, Object>> getFieldList(String tableID,Integer processID) {
		String sql = String.format(strings[149], tableID);
		return this.queryForList(sql, new Object[] { processID });
	}

	public List<TreeNode> getRoleInBiz(String procID, Integer actDefID, String keyword) {
		Integer bizID = this.getBizIdByProcID(procID);
		String sql;
		String sql4Keyword = strings[23]
				+ keyword + strings[113];
		String sql4NoKeyword = strings[47];
		try {
			if (actDefID != null)
				sql = String.format(sql4Keyword, actDefID, bizID);
			else {
				sql = String.format(sql4NoKeyword, bizID);
			}
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
		return makeTree(sql);
	}

	public ResultInfo delRoleHuman(Integer actDefID, Integer roleID) {
		String sql = strings[221];
		this.delete(sql, new Object[] { actDefID, roleID }, strings[258]);
		return new ResultInfo();
	}

	public ResultInfo batchDelRoleHuman(Integer actDefID, String[] args) {
		String sql = strings[103];
		this.batchUpdate(sql, new Object[] { actDefID }, args);
		return new ResultInfo();
	}

	public int getBizIdByProcID(String procID) {
		return this.queryForObject(strings[250], Integer.class,
				new Object[] { procID });
	}

	public ResultInfo setShortcutDBL(Integer roleID, int flag) {
		ResultInfo ri = new ResultInfo(1, strings[74]);
		this.update(strings[79], new Object[] { flag, roleID });
		return ri;
	}

	public ResultInfo setShortcutCR(Integer roleID, int type) {
		ResultInfo ri = new ResultInfo(1, strings[74]);
		String sql;
		try {
			if (type == 0) {
				sql = strings[238];
				this.update(sql, new Object[] { roleID });
			}
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
		sql = strings[205];
		this.update(sql, new Object[] { type, roleID });
		return ri;
	}

	public List<Map<String, Object>> getRoleGrid4ActDef(Integer actDefID) {
		String sql = strings[161];
		return this.queryForList(sql, new Object[] { actDefID });
	}

	public void addActPart(Integer actDefID, String partIDs, Integer actPartRightType) {
		String sql = strings[36];
		List<String> oldPart = query(sql, new Object[] { actDefID }, new SingleColumnRowMapper<>(String.class));
		List<String> newPart = Arrays.asList(partIDs.split(","));
		List<String> delparts = (List<String>) CollectionUtils.subtract(oldPart, newPart);
		if (!delparts.isEmpty()) {
			for (String delPart : delparts)
				deleteActPart(actDefID, Integer.parseInt(delPart), actPartRightType);
		}
		// 增加角色
		List<String> insparts = (List<String>) CollectionUtils.subtract(newPart, oldPart);
		if (!insparts.isEmpty()) {
			sql = strings[204];
			for (String insPart : insparts)
				this.update(sql, new Object[] { actDefID, Integer.parseInt(insPart) });
		}
	}

	public void deleteActPart(Integer actDefID, int roleID, int actPartRightType) {
		String sql = strings[41];
		int partID;
		try {
			this.update(sql, new Object[] { actDefID, roleID });
			partID = actPartRightType == 1 ? roleID : 0;
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
		if (actPartRightType == 0) {
			sql = strings[43];
			int rcount=this.queryForObject(sql, Integer.class, new Object[] { actDefID });
			try {
				if(rcount>0)
					return;
			} catch (RuntimeException e) {
				throw wrapException(e);
			}
		}
		for (String table : actRightTables) {
			sql = strings[29] + table
					+ strings[96];
			this.update(sql, new Object[] { actDefID, partID });
		}

	}

	/**
	 * @param actDefID
	 * @param partRightType
	 *            0表示普通设置 1角色的方式
	 */
	public void changeRoleRightSetType(int actDefID, int partRightType) {
		String sql = strings[36];
		List<Integer> rs = query(sql, new Object[] { actDefID }, new SingleColumnRowMapper<>(Integer.class));
		try {
			if (rs.isEmpty())
				return;
		} catch (RuntimeException e) {
			throw wrapException(e);
		}

		if (partRightType == 1) {
			for (int partID : rs)
				copyActPartRight(actDefID, 0, partID);
			for (String table : actRightTables)
				this.update(strings[29] + table
						+ strings[96],
						new Object[] { actDefID, 0 });
		} else {
			int partID = rs.get(0);
			for (String table : actRightTables)
				this.update(strings[271] + table + strings[48],
						new Object[] { actDefID, partID });
			for (String table : actRightTables) {
				this.update(strings[29] + table
						+ strings[88], new Object[] { actDefID });
			}
		}
		this.update(strings[243], new Object[] { partRightType, actDefID });
	}

	final String[] copyRightSqls = { strings[22], strings[35],
			strings[57], strings[183], strings[219], strings[302],
			strings[228], strings[256] };

	/**
	 * @param actDefID
	 * @param oldPartID
	 *            如果是普通权限到角色权限，值为0
	 * @param newPartID
	 */
	public void copyActPartRight(int actDefID, int oldPartID, int newPartID) {
		for (String table : actRightTables) // 删除现有权限
			this.update(strings[29] + table
					+ strings[96],
					new Object[] { actDefID, newPartID });
		for (String sql : copyRightSqls) // 拷贝权限
			this.update(sql, new Object[] { newPartID, actDefID, oldPartID });
	}

	public List<TreeNode> getActPartInSys(Integer actDefID, String keyword) {
		String sql4NoKeyWord = strings[294];
		String sql;
		try {
			sql = strings[56]
					+ (StringUtils.isBlank(keyword) ? strings[241] : "")
					+ strings[115];
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
		String sqlFrSystemUser = sql4NoKeyWord + sql;
		String sqlFrDB = strings[176] + keyword
				+ strings[253];
		String orderby = strings[10];
		if (StringUtils.isBlank(keyword))
			sql = String.format(sql + orderby, actDefID);
		else
			sql = String.format(sqlFrSystemUser + sqlFrDB, actDefID);

		return makeTree(sql);
	}

	public void addRoleInBiz(Integer roleID, String roleName, Integer bizID) {
		String sql = strings[184];
		this.update(sql, new Object[] { roleID, roleName, roleID,roleID, bizID });
	}

	public void deleteRole(Integer bizID, Integer roleID) {
		StoredProcedure sp = new StoredProcedure(this, strings[133]) {
		};
		sp.setFunction(true);
		sp.declareParameter(new SqlOutParameter(strings[25], java.sql.Types.INTEGER));
		sp.declareParameter(new SqlParameter(strings[102], java.sql.Types.INTEGER));
		sp.declareParameter(new SqlParameter(strings[130], java.sql.Types.INTEGER));
		sp.declareParameter(new SqlOutParameter(strings[270], java.sql.Types.VARCHAR));
		sp.compile();
		Map<String, Object> rm = sp.execute(new Object[] { roleID, bizID });
		try {
			int backCode = (Integer) rm.get(strings[25]);
			if (backCode == -1)
				throw new RuntimeException(rm.get(strings[270]).toString());
		} catch (RuntimeException e) {
			throw wrapException(e);
		}
	}

	public void pasteRealRole(int roleID, Integer bizID) {
		String sql = strings[277];
		this.update(sql, new Object[] { roleID, roleID, bizID, roleID, bizID });
	}

	public void pasteAllShareRoles(String[] bizIDs, Integer roleID) {
		String sql = strings[117];
		this.batchUpdate(sql, new Object[] { roleID }, bizIDs);
	}

	public void pasteAllRealRoles(int roleID, int bqdid, int bizID) {
		String sql = strings[34];
		this.update(sql, new Object[] { roleID, roleID, bqdid, roleID,bqdid, roleID, bizID });
	}

	public List<TreeNode> getAllRolesInBiz(Integer bizID, String keyword) {
		String sql4NoKeyWord = strings[294];
		String sql;
		sql = strings[56]
				+ (StringUtils.isBlank(keyword) ? strings[241] : "")
				+ strings[202];
		String sqlFrSystemUser = sql4NoKeyWord + sql;
		String sqlFrDB = strings[176] + keyword
				+ strings[253];
		String orderBy = strings[143];
		if (StringUtils.isBlank(keyword))
			sql = String.format(sql + orderBy, bizID);
		else
			sql = String.format(sqlFrSystemUser + sqlFrDB, bizID);
		return makeTree(sql);
	}

	public List<TreeNode> getRolesInSys(Integer bizID, String keyword) {
		String sql4NoKeyWord = strings[294];
		String sql;

		sql = strings[56]
				+ (StringUtils.isBlank(keyword) ? strings[241] : "")
				+ strings[67];
		String sqlFrSystemUser = sql4NoKeyWord + sql;
		String sqlFrDB = strings[176] + keyword
				+ strings[253];
		String orderBy = strings[10];
		if (StringUtils.isBlank(keyword))
			sql = String.format(sql + orderBy, bizID);
		else
			sql = String.format(sqlFrSystemUser + sqlFrDB, bizID);
		return makeTree(sql);
	}

	public ResultInfo saveRoles4Human(String[] roleIDs, Integer humanID) {
		// 删除所有权限
		String sql = strings[235];
		this.update(sql, new Object[] { humanID });
		// 增加新权限
		sql = strings[26];
		this.batchUpdate(sql, new Object[] { humanID }, roleIDs);
		return new ResultInfo();
	}

	public void getActDefList4Human(Pagination p, Integer humanID) {
		String sql = strings[119];
		p.setJdbcTemplate(this);
		p.setQuerySql(sql);
		p.setArgs(new Object[] { humanID });
		p.queryForList();

	}

	public List<TreeNode> getRefTablesList(int bizID, String name) {
		String sql = strings[71]
				+ name
				+ strings[210];
		sql = String.format(sql, bizID);
		return makeTree(sql, new String[] { strings[0] });
	}

	public List<KeyValue> getRefTableFields(Integer tableID) {
		String sql = strings[300];
		return this.query(sql, new Object[] { tableID }, new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
	}

	public List<KeyValue> getRefViewFields(Integer viewID) {
		String sql = strings[291];
		return this.query(sql, new Object[] { viewID }, new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
	}

	public List<TreeNode> getViewList(String name) {
		String sql = strings[276] + name + strings[3];
		return makeTree(sql, new String[] { strings[199] });
	}

}
