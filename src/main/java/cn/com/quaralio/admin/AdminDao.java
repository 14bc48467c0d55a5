/*
 * Data-access methods for the admin console. Each public method takes its SQL text from the shared
 * static string table and runs it through the query, update, batchUpdate and execute methods
 * inherited from CommonDao; the DAO itself is passed wherever a JdbcTemplate is expected. Database
 * functions are called through throwaway StoredProcedure subclasses, tree-shaped results are built
 * by makeTree, and paged results go through a Pagination object. Several methods chain: addActPart
 * calls deleteActPart, changeRoleRightSetType calls copyActPartRight, and deleteStat fans out to
 * the page, table, report and quick deletes, which use handleShareType and deleteTableData. The
 * actRightTables field lists the per-activity right tables that these methods clear or copy one
 * statement at a time.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.Biz;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.main.bean.NavItem;
import cn.com.quaralio.util.ImageUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.Pagination;
import cn.com.quaralio.util.SqlUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Description:管理后台DAO</p>
 */
@Component
public class AdminDao extends CommonDao {

	// String table, filled in the class's static initializer
	private static final String[] strings = {};

	/**
	 * Maps the rows onto Biz by bean property name and returns the first one. An ID that matches
	 * no row makes r.get(0) throw IndexOutOfBoundsException instead of returning null.
	 */
	public Biz getBizInfo(int bizID) {
		String sql = strings[303];
		List<?> r = this.query(sql, new Object[] { bizID }, new BeanPropertyRowMapper<Biz>(Biz.class));
		return (Biz) r.get(0);
	}

	/**
	 * Returns the number of rows the update removed for the bound processID.
	 */
	public int deleteActDefsForNoneProc(String processID) {
		// 删除所有无效的act_def
		String sql = strings[73];
		return this.update(sql, new Object[] { processID });
	}

	/**
	 * The select is put together from three fragments, with the middle one chosen by onlyActDef.
	 * The activities found for processID are then inserted again under the same process, one
	 * update per row. New IDs start at the value from getAvaiableID and are incremented locally:
	 * with a start of 500 and three rows, the rows get 500, 501 and 502.
	 */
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
			// The type is converted through toString, so a numeric value of any JDBC type (for
			// example BigDecimal 3) becomes Integer 3. A null value throws NullPointerException.
			Integer actType = Integer.valueOf(act.get(strings[265]).toString());
			this.update(sql, new Object[] { newActID++, processID, actName,
					actType });
		}
	}

	/**
	 * Right tables tied to an activity definition. deleteForNoProc, deleteActPart,
	 * changeRoleRightSetType and copyActPartRight each build one statement per entry by placing
	 * the table name between two fixed fragments, so this order is the order in which the tables
	 * are touched.
	 */
	private String[] actRightTables = { strings[77], strings[295],
			strings[85], strings[86], strings[288], strings[139], strings[2],
			strings[267] };

	/**
	 * Runs one update per right table, each bound to processID.
	 */
	public void deleteForNoProc(String processID) {
		for (String table : actRightTables)
			this.update(strings[29] + table + strings[135],
					new Object[] { processID });
	}

	public List<Map<String, Object>> getHumanRoleList(Integer humanID) {
		// humanID is bound twice because the statement has two placeholders for it.
		String sql = strings[142];
		return this.queryForList(sql, new Object[] { humanID, humanID });
	}

	/**
	 * Calls a database function whose integer return code is declared as the first out parameter.
	 * With setFunction(true) that parameter binds as the return value, so it must be declared
	 * before the input. A code of -1 is turned into a RuntimeException with a fixed message, and
	 * any other code counts as success.
	 */
	public void deleteBiz(int bizID) {
		// StoredProcedure is abstract in Spring, hence the empty anonymous subclass.
		StoredProcedure sp = new StoredProcedure(this, strings[227]) {
		};
		sp.setFunction(true);
		sp.declareParameter(new SqlOutParameter(strings[25], java.sql.Types.INTEGER));
		sp.declareParameter(new SqlParameter(strings[130], java.sql.Types.INTEGER));
		sp.compile();
		Map<String, Object> r = sp.execute(new Object[] { bizID });
		try {
			// Unboxing a null return code throws NullPointerException inside the try, and it is
			// rethrown like the -1 case.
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
		// bizID fills both placeholders of the statement.
		this.update(strings[175], new Object[] { bizID, bizID });
	}

	public void delDocGroup(int bizID, String groupName) {
		// The statement expects the (bizID, groupName) pair twice, in that order.
		this.update(strings[87], new Object[] { bizID, groupName, bizID, groupName });
	}

	public List<Map<String, Object>> getDocList(int bizID, String groupName) {
		String sql = strings[229];
		// groupName fills three placeholders and bizID one, in the order the statement lists them.
		return this.queryForList(sql, new Object[] { groupName, bizID, groupName, groupName });
	}

	/**
	 * Binds a scope type of 2 when isCommon is true and 3 otherwise, followed by procID.
	 */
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

	/**
	 * Unlike the other overload, the caller supplies the scope type directly, keyed by transition
	 * definition ID.
	 */
	public void scopeTranHandler(Integer transDefID, Integer scopeType) {
		String sql = strings[27];
		this.update(sql, new Object[] { scopeType, transDefID });
	}

	public List<Map<String, Object>> getTableList(Integer processID) {
		String sql = strings[169];
		return this.queryForList(sql, new Object[] { processID });
	}

	public List<Map<String, Object>> getFieldList(String tableID,Integer processID) {
		// tableID is spliced into the SQL text by String.format, while processID is bound as a
		// parameter.
		String sql = String.format(strings[149], tableID);
		return this.queryForList(sql, new Object[] { processID });
	}

	/**
	 * Looks up the business of procID first, then picks one of two templates. With an actDefID,
	 * the keyword template (keyword passed through formatSafe) gets actDefID and bizID as its
	 * format arguments. Without one, only bizID fills the no-keyword template and keyword plays no
	 * part.
	 */
	public List<TreeNode> getRoleInBiz(String procID, Integer actDefID, String keyword) {
		Integer bizID = this.getBizIdByProcID(procID);
		String sql;
		String sql4Keyword = strings[23]
				+ formatSafe(keyword) + strings[113];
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

	/**
	 * Hands both IDs to CommonDao.delete and always returns a default ResultInfo, whatever the row
	 * count.
	 */
	public ResultInfo delRoleHuman(Integer actDefID, Integer roleID) {
		String sql = strings[221];
		this.delete(sql, new Object[] { actDefID, roleID }, strings[258]);
		return new ResultInfo();
	}

	/**
	 * Passes the fixed actDefID together with the args array of role values to
	 * CommonDao.batchUpdate.
	 */
	public ResultInfo batchDelRoleHuman(Integer actDefID, String[] args) {
		String sql = strings[103];
		this.batchUpdate(sql, new Object[] { actDefID }, args);
		return new ResultInfo();
	}

	/**
	 * The count is unboxed to int, so a null result throws NullPointerException.
	 */
	public int getBizIdByProcID(String procID) {
		return this.queryForObject(strings[250], Integer.class,
				new Object[] { procID });
	}

	/**
	 * The ResultInfo (code 1, fixed message) is built before the update runs and is returned
	 * unchanged.
	 */
	public ResultInfo setShortcutDBL(Integer roleID, int flag) {
		ResultInfo ri = new ResultInfo(1, strings[74]);
		this.update(strings[79], new Object[] { flag, roleID });
		return ri;
	}

	/**
	 * When type is 0, an extra statement for roleID runs before the type is written. Any other
	 * type goes straight to the second update.
	 */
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

	/**
	 * Compares the part IDs stored for the activity with the comma-separated partIDs.
	 * CollectionUtils.subtract keeps the entries of the first list that are not in the second, so
	 * stored [1,2,3] against "2,4" deletes parts 1 and 3 through deleteActPart and inserts 4. The
	 * comparison is on raw strings, and " 4" (with a leading space) fails Integer.parseInt. A null
	 * or empty partIDs removes every stored part.
	 */
	public void addActPart(Integer actDefID, String partIDs, Integer actPartRightType) {
		String sql = strings[36];
		List<String> oldPart = query(sql, new Object[] { actDefID }, new SingleColumnRowMapper<>(String.class));
		List<String> newPart = StringUtils.isEmpty(partIDs) ? new ArrayList<String>() : Arrays.asList(partIDs.split(","));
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

	/**
	 * First removes the role's part row, then clears rights in every right table. Mode 1 clears
	 * rights keyed by roleID. Mode 0 clears rights keyed by 0, but only once the count query
	 * reports no remaining parts for actDefID, so those rights stay while any part is left. Any
	 * other mode clears rights keyed by 0 with no count check.
	 */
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
			// The count is unboxed to int, so a null result throws NullPointerException.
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
		// Reads the activity's current part IDs. When there are none, the early return also skips
		// the final mode update, so the stored mode stays as it was.
		String sql = strings[36];
		List<Integer> rs = query(sql, new Object[] { actDefID }, new SingleColumnRowMapper<>(Integer.class));
		try {
			if (rs.isEmpty())
				return;
		} catch (RuntimeException e) {
			throw wrapException(e);
		}

		// Switching to role mode: the ordinary rights stored under part 0 are copied to each part,
		// then the part-0 rows are removed from every right table.
		if (partRightType == 1) {
			for (int partID : rs)
				copyActPartRight(actDefID, 0, partID);
			for (String table : actRightTables)
				this.update(strings[29] + table
						+ strings[96],
						new Object[] { actDefID, 0 });
		} else {
			// Switching to ordinary mode uses only the first part returned; for parts [7, 9], part
			// 7 is used. One statement per table is bound to actDefID and that part, then another
			// per-table statement is bound to actDefID alone.
			int partID = rs.get(0);
			for (String table : actRightTables)
				this.update(strings[271] + table + strings[48],
						new Object[] { actDefID, partID });
			for (String table : actRightTables) {
				this.update(strings[29] + table
						+ strings[88], new Object[] { actDefID });
			}
		}
		// The new mode is recorded only after the rights have been converted.
		this.update(strings[243], new Object[] { partRightType, actDefID });
	}

	/**
	 * Eight copy statements, the same count as actRightTables. Each is bound as (newPartID,
	 * actDefID, oldPartID).
	 */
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
		// Clears newPartID's existing rights in every right table first, so the copy starts from
		// an empty set for that part. Passing oldPartID 0 copies the ordinary rights, which is how
		// changeRoleRightSetType uses it.
		for (String table : actRightTables) // 删除现有权限
			this.update(strings[29] + table
					+ strings[96],
					new Object[] { actDefID, newPartID });
		for (String sql : copyRightSqls) // 拷贝权限
			this.update(sql, new Object[] { newPartID, actDefID, oldPartID });
	}

	/**
	 * Builds two query variants with actDefID as the only format argument. With a blank keyword,
	 * an extra middle fragment is included and an ordering clause is appended. With a keyword, a
	 * prefix query is joined with a keyword clause (keyword passed through formatSafe) and no
	 * ordering clause is added.
	 */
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
		String sqlFrDB = strings[176] + formatSafe(keyword)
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
		// roleID is bound three times, around roleName, followed by bizID.
		this.update(sql, new Object[] { roleID, roleName, roleID,roleID, bizID });
	}

	/**
	 * Calls a database function that returns an integer code and a message out parameter. On -1,
	 * the function's message becomes the exception text. The inputs are matched positionally:
	 * roleID, then bizID. If the code is -1 and the message is null, toString throws
	 * NullPointerException.
	 */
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
		// roleID fills three placeholders and bizID two, interleaved as the statement expects.
		this.update(sql, new Object[] { roleID, roleID, bizID, roleID, bizID });
	}

	public void pasteAllShareRoles(String[] bizIDs, Integer roleID) {
		String sql = strings[117];
		// roleID is the fixed argument; each entry of bizIDs supplies the varying value.
		this.batchUpdate(sql, new Object[] { roleID }, bizIDs);
	}

	public void pasteAllRealRoles(int roleID, int bqdid, int bizID) {
		String sql = strings[34];
		// roleID fills four placeholders and bqdid two, followed by bizID.
		this.update(sql, new Object[] { roleID, roleID, bqdid, roleID,bqdid, roleID, bizID });
	}

	/**
	 * Same construction as getActPartInSys, but formatted with bizID and using a different middle
	 * fragment and ordering clause.
	 */
	public List<TreeNode> getAllRolesInBiz(Integer bizID, String keyword) {
		String sql4NoKeyWord = strings[294];
		String sql;
		sql = strings[56]
				+ (StringUtils.isBlank(keyword) ? strings[241] : "")
				+ strings[202];
		String sqlFrSystemUser = sql4NoKeyWord + sql;
		String sqlFrDB = strings[176] + formatSafe(keyword)
				+ strings[253];
		String orderBy = strings[143];
		if (StringUtils.isBlank(keyword))
			sql = String.format(sql + orderBy, bizID);
		else
			sql = String.format(sqlFrSystemUser + sqlFrDB, bizID);
		return makeTree(sql);
	}

	/**
	 * Same as getAllRolesInBiz except for the middle fragment and the ordering clause.
	 */
	public List<TreeNode> getRolesInSys(Integer bizID, String keyword) {
		String sql4NoKeyWord = strings[294];
		String sql;

		sql = strings[56]
				+ (StringUtils.isBlank(keyword) ? strings[241] : "")
				+ strings[67];
		String sqlFrSystemUser = sql4NoKeyWord + sql;
		String sqlFrDB = strings[176] + formatSafe(keyword)
				+ strings[253];
		String orderBy = strings[10];
		if (StringUtils.isBlank(keyword))
			sql = String.format(sql + orderBy, bizID);
		else
			sql = String.format(sqlFrSystemUser + sqlFrDB, bizID);
		return makeTree(sql);
	}

	/**
	 * Replaces a human's roles: deletes them all, then batch-inserts one row per roleIDs entry.
	 * The method declares no transaction of its own, so whether the two steps commit together
	 * depends on the caller.
	 */
	public ResultInfo saveRoles4Human(String[] roleIDs, Integer humanID) {
		// 删除所有权限
		String sql = strings[235];
		this.update(sql, new Object[] { humanID });
		// 增加新权限
		sql = strings[26];
		this.batchUpdate(sql, new Object[] { humanID }, roleIDs);
		return new ResultInfo();
	}

	/**
	 * Fills the caller's Pagination in place and returns nothing. The Pagination gets this DAO as
	 * its template, the SQL and humanID, and queryForList then stores the page inside it.
	 */
	public void getActDefList4Human(Pagination p, Integer humanID) {
		String sql = strings[119];
		p.setJdbcTemplate(this);
		p.setQuerySql(sql);
		p.setArgs(new Object[] { humanID });
		p.queryForList();

	}

	public List<TreeNode> getRefTablesList(int bizID, String name) {
		// name passes through formatSafe and is spliced into the text before String.format inserts
		// bizID.
		String sql = strings[71]
				+ formatSafe(name)
				+ strings[210];
		sql = String.format(sql, bizID);
		return makeTree(sql, new String[] { strings[0] });
	}

	public List<KeyValue> getRefTableFields(Integer tableID) {
		String sql = strings[300];
		// BeanPropertyRowMapper maps the column labels onto KeyValue properties.
		return this.query(sql, new Object[] { tableID }, new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
	}

	public List<KeyValue> getRefViewFields(Integer viewID) {
		String sql = strings[291];
		return this.query(sql, new Object[] { viewID }, new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
	}

	public List<TreeNode> getViewList(String name) {
		// escapeSql doubles single quotes, so O'Brien becomes O''Brien before being concatenated
		// into the SQL.
		String sql = strings[276] + StringEscapeUtils.escapeSql(name) + strings[3];
		return makeTree(sql, new String[] { strings[199] });
	}

    public List<Map<String, Object>> getActionTypes() {
        // Each row becomes a HashMap keyed by column label, which is the alias when the query
        // gives one. Column order is not kept.
        return query(strings[55], new RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                Map<String, Object> m = new HashMap<String, Object>();
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    m.put(md.getColumnLabel(i), rs.getObject(i));
                }
                return m;
            }
        });
    }

    /**
     * 删除机构
     *
     * @param unitId 单位id
     */
    public void deleteUnitByUnitid(int unitId) {
        // Deletes an organisation unit through a database function with an integer return code and
        // a message out parameter. On -1, the message becomes the exception text.
        StoredProcedure s = new StoredProcedure(this, strings[162]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[25], Types.INTEGER));
        s.declareParameter(new SqlParameter(strings[146], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[197], Types.VARCHAR));
        s.compile();

        Map<String, Object> result = s.execute(new Object[]{unitId});
        // Unboxing happens outside the try, so a null code throws NullPointerException without
        // passing through wrapException.
        Integer rtn = (Integer) result.get(strings[25]);
        try {
            if (rtn.intValue() == -1) {
                throw new RuntimeException((String) result.get(strings[197]));
            }
        } catch (RuntimeException e) {
            throw wrapException(e);
        }

    }

    public List<TreeNode> getDispFieldTree(Integer bizID, String keyword) {
        StringBuilder query = new StringBuilder();
        // keyword passes through formatSafe before bizID is formatted into the text.
        query.append(strings[125]).append(formatSafe(keyword)).append(strings[49]);
        return makeTree(String.format(query.toString(), bizID));
    }

    /**
     * <p>获取DispFieldName</p>
     *
     * @param groupField
     * @return
     */
    public Map<String, Object> getDispFieldName(Integer groupField) {
        // Returns the single row for groupField as a column map.
        return queryForMap(strings[126], new Object[]{groupField});
    }

    /**
     * 引用字段树
     *
     * @param calcType  计算类型
     * @param tableType 表类型
     * @param bizID     业务ID
     * @param fieldID   字段ID
     * @param tableID   表ID
     * @return
     */
    public List<TreeNode> getCalcFieldTree(int calcType, int tableType, Integer bizID, Integer fieldID, int tableID) {
        // The template takes five format arguments, in order: bizID, tableType, dispgroup,
        // whereType and the search fragment. The three string arguments default to a single space.
        // calcType 111 forces tableType to 1. calcType 109 fills whereType and the search
        // fragment, and adds the display-group fragment only when tableType is 1. For example,
        // calcType 109, tableType 1 and tableID 42 give dispgroup = fragment + "42 ".
        String query = strings[225];
        String dispgroup = " ";
        String whereType = " ";
        String searchCneditions = " ";
        if (111 == calcType) {
            tableType = 1;
        }

        if (calcType == 109) {
            whereType = strings[240];
            searchCneditions = strings[208];
            if (tableType == 1) {
                dispgroup = strings[239] + tableID + ' ';
            }
        }
        return makeTree(String.format(query, bizID, tableType, dispgroup, whereType, searchCneditions));
    }

    /**
     * 系统日志
     *
     * @param params 查询参数
     * @param page   请求的页数
     * @param rows   每页数据条数
     * @return 总行数和当前页数据
     */
    public Map<String, Object> getLogonList(Map<String, Object> params, Integer page, Integer rows) {
        // Each non-empty filter appends its condition and adds its arguments in the same order, so
        // placeholders and arguments stay aligned. The first filter adds three identical %value%
        // arguments, the second and fifth add one %-wrapped argument each, and the third and
        // fourth add their raw value. With only the first filter set to "adm", args is
        // ["%adm%","%adm%","%adm%"]. A null params map throws NullPointerException.
        StringBuilder querySql = new StringBuilder(strings[110]);
        List<Object> args = new ArrayList<Object>();
        try {
            if (params.get(strings[272]) != null && !params.get(strings[272]).toString().isEmpty()) {
                querySql.append(strings[298]);
                args.add('%' + params.get(strings[272]).toString() + '%');
                args.add('%' + params.get(strings[272]).toString() + '%');
                args.add('%' + params.get(strings[272]).toString() + '%');
            }
            if (params.get(strings[209]) != null && !params.get(strings[209]).toString().isEmpty()) {
                querySql.append(strings[220]);
                args.add('%' + params.get(strings[209]).toString() + '%');
            }
            if (params.get(strings[145]) != null && !params.get(strings[145]).toString().isEmpty()) {
                querySql.append(strings[46]);
                args.add(params.get(strings[145]));
            }
            if (params.get(strings[28]) != null && !params.get(strings[28]).toString().isEmpty()) {
                querySql.append(strings[191]);
                args.add(params.get(strings[28]));
            }
            if (params.get(strings[118]) != null && !params.get(strings[118]).toString().isEmpty()) {
                querySql.append(strings[127]);
                args.add('%' + params.get(strings[118]).toString() + '%');
            }
        } catch (RuntimeException e) {
            throw wrapException(e);
        }
        // The closing fragment is appended after all the filters, whichever of them were applied.
        querySql.append(strings[171]);

        // page and rows go straight into Pagination. The returned map holds the total row count
        // and the current page's rows under two keys from the string table.
        Pagination p = new Pagination();
        p.setCurrentPage(page);
        p.setNumPerPage(rows);
        Map<String, Object> map = new HashMap<String, Object>();

        p.setJdbcTemplate(this);
        p.setQuerySql(querySql.toString());
        p.setArgs(args.toArray());
        p.queryForList();
        map.put(strings[218], p.getTotalRows());
        map.put(strings[217], p.getResultList());
        return map;
    }

    /**
     * <p>获取活动参与者</p>
     *
     * @param roleID 角色ID
     * @return
     */
    public List<Map<String, Object>> getHumans4ActPart(Integer roleID) {
        // Lists the rows bound to roleID as column maps.
        return queryForList(strings[264], new Object[]{roleID});
    }

    /**
     * <p>获取前一节点信息</p>
     *
     * @param curActDefID 当前节点id
     * @return
     */
    public List<Map<String, Object>> getPrevNode(Integer curActDefID) {
        // Lists the rows bound to curActDefID as column maps.
        return queryForList(strings[185], new Object[]{curActDefID});
    }

    public List<TreeNode> getViewList4Query(String keyword) {

        StringBuilder query = new StringBuilder();
        // The keyword is quote-escaped with escapeSql and concatenated between two fragments.
        query.append(strings[95]).append(StringEscapeUtils.escapeSql(keyword)).append(strings[244]);
        return makeTree(query.toString(), new String[]{strings[199]});
    }

    /**
     * <p>复制粘贴：系统导航分类</p>
     *
     * @param navItemID     导航分类id
     * @param sourceNavID   复制来源id
     * @param targetGroupID 粘贴目标id
     * @return 系统导航分类实体bean
     */
    public NavItem pasteNavItem4Copy(Integer navItemID, Integer sourceNavID, Integer targetGroupID) {
        //复制导航
        update(strings[109], new Object[]{navItemID, targetGroupID, targetGroupID, sourceNavID});
        //查询导航
        return select(strings[61], strings[70], NavItem.class, navItemID);
    }

    public List<TreeNode> getDictList4StatParam(String keyword) {
        StringBuilder query = new StringBuilder();
        // Same quote escaping as getViewList4Query; the tree is built with makeTree's default
        // columns.
        query.append(strings[215]).append(StringEscapeUtils.escapeSql(keyword)).append(strings[45]);
        return makeTree(query.toString());
    }

    /**
     * <p>复制某一用户权限到另一用户</p>
     *
     * @param srcHumanID    源用户
     * @param type          类型
     * @param targetHumanID 目标用户
     */
    public void pasteRight4User(Integer srcHumanID, Integer type, Integer targetHumanID) {
        // Database function with a return code and a message out parameter. execute passes
        // srcHumanID, targetHumanID and then type, matching the declared inputs, even though the
        // Java signature lists type second.
        StoredProcedure s = new StoredProcedure(this, strings[278]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[25], Types.INTEGER));
        s.declareParameter(new SqlParameter(strings[111], Types.INTEGER));
        s.declareParameter(new SqlParameter(strings[141], Types.INTEGER));
        s.declareParameter(new SqlParameter(strings[92], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[197], Types.VARCHAR));
        s.compile();

        Map<String, Object> result = s.execute(new Object[]{srcHumanID, targetHumanID, type});
        Integer rtn = (Integer) result.get(strings[25]);
        try {
            if (rtn.intValue() == -1) {
                throw new RuntimeException(result.get(strings[197]).toString());
            }
        } catch (RuntimeException e) {
            throw wrapException(e);
        }
    }

    /**
     * @description:判断存储过程是否存在
     **/
    public Integer getProcIsExists(String procName) {
        // Returns the count bound to procName.
        return queryForObject(strings[230], Integer.class, new Object[]{procName});
    }

    /**
     * @description:创建存储过程
     **/
    public void createStatProcedure(String sql) {
        // Runs the caller's statement text exactly as given.
        execute(sql);
    }

    /**
     * <p>添加统计页面</p>
     */
    @Transactional(rollbackFor = Exception.class)
    public void addStatPage(int statID, int pageID, String pageName) {
        // Under rollbackFor = Exception.class, a checked or unchecked failure in the second update
        // also undoes the first. pageID fills two placeholders of the first statement. The builder
        // is emptied with setLength(0) and reused.
        StringBuilder sql = new StringBuilder(strings[287]);
        update(sql.toString(), new Object[]{statID, pageID, pageID});
        sql.setLength(0);
        sql.append(strings[179]);
        update(sql.toString(), new Object[]{pageID, pageName});
    }

    /**
     * <p>处理分享关系表，记录不存在时才新增（同一对象只有一条记录）</p>
     *
     * @param tableName  表名
     * @param parentName 父id字段名
     * @param parentID   父id值
     * @param selfName   自身id字段名
     * @param selfID     自身id值
     */
    public void handleShareType(String tableName, String parentName, Integer parentID, String selfName, Integer selfID) {
        // Table and column names are spliced in by String.format, while the IDs are bound. The
        // insert runs only when the count for (parentID, selfID) is 0, so repeated calls for the
        // same pair insert a single row.
        if (0 == queryForObject(String.format(strings[236], tableName, parentName, selfName),
                Integer.class, new Object[]{parentID, selfID})) {
            update(String.format(strings[98], tableName, parentName, selfName), new Object[]{parentID, selfID});
        }
    }

    /**
     * @description:获取统计数据集
     **/
    public List<Map<String, Object>> getDatasetList(Integer statID) {
        // Lists the rows bound to statID as column maps.
        return queryForList(strings[170], new Object[]{statID});
    }

    /**
     * @description:获取统计字段列表
     **/
    public List<Map<String, Object>> getStatFieldList(Integer statID) {
        return queryForList(strings[37], new Object[]{statID});
    }

    /**
     * <p>获取查询统计图表列表</p>
     *
     * @param statID
     * @return
     */
    public List<Map<String, Object>> getChartList(Integer statID) {
        return queryForList(strings[207], new Object[]{statID});
    }

    /**
     * <p>保存查询统计页面内容</p>
     *
     * @param pageID pageid
     * @param json
     * @param html
     */
    public void saveStatPageContent(int pageID, String json, String html) {
        update(strings[84], new Object[]{json, html, pageID});
    }

    /**
     * <p>统计：可选表列表</p>
     *
     * @param statID 统计id
     * @return
     */
    public List<TreeNode> getStatTableList(Integer statID) {
        String query = strings[187];
        // statID is formatted into the text, and makeTree receives one extra column name.
        return makeTree(String.format(query, statID), new String[]{strings[252]});
    }

    /**
     * <p>获取查询可选参数树</p>
     *
     * @param statID 统计id
     * @return
     */
    public List<TreeNode> getStatParamsList(Integer statID) {
        // statID is formatted into the text.
        return makeTree(String.format(strings[249], statID));
    }

    /**
     * <p>获取查询统计字段</p>
     *
     * @param statID 统计id
     */
    public List<Map<String, Object>> getQueryStatField(Integer statID) {
        return queryForList(strings[99], new Object[]{statID});
    }

    /**
     * 获取统计可用的字段树
     *
     * @param viewID  视图ID
     * @param statID  统计id
     * @param srcType 来源类型
     * @return
     */
    public List<TreeNode> getListField4Stat(Integer viewID, Integer statID, String srcType) {
        // The SQL is a shared prefix plus one of two tails, chosen by a case-insensitive match on
        // srcType. A null srcType takes the else branch, because equalsIgnoreCase(null) returns
        // false. The text then receives viewID and statID as format arguments and is logged at
        // debug level before makeTree runs.
        StringBuilder sb = new StringBuilder(strings[163]).append(strings[280]);

        try {
            if (strings[40].equalsIgnoreCase(srcType)) {
                sb.append(strings[53]).append(strings[223]);
            } else {
                sb.append(strings[192]).append(strings[254]).append(strings[144]).append(strings[254]);
            }
        } catch (RuntimeException e) {
            throw wrapException(e);
        }
        Log.debug(String.format(sb.toString(), viewID, statID));
        return makeTree(String.format(sb.toString(), viewID, statID), new String[]{strings[301]});
    }

    /**
     * <p>添加统计字段数据</p>
     *
     * @param tableName  表名
     * @param statID     查询id
     * @param fields     统计字段
     * @param fieldNames 字段名
     * @param dataTypes  字段类型
     */
    public void addStatField(String tableName, Integer statID, String fields, String[] fieldNames, Integer[] dataTypes) {
        // The statement text is built from a fixed prefix, tableName, and the caller's column list
        // in parentheses. For three particular table names, an extra fragment goes in before the
        // closing parenthesis.
        StringBuilder sb = new StringBuilder(strings[293]).append(tableName).append('(').append(fields).append(strings[14]);
        try {
            if (strings[164].equalsIgnoreCase(tableName) || strings[304].equalsIgnoreCase(tableName) || strings[108].equalsIgnoreCase(tableName)) {
                sb.append(strings[89]);
            }
        } catch (RuntimeException e) {
            throw wrapException(e);
        }
        sb.append(')');

        // Binds five values per row: field name, statID, field name again, tableName, and data
        // type. The batch size is fieldNames.length, so a shorter dataTypes array throws
        // ArrayIndexOutOfBoundsException.
        batchUpdate(sb.toString(), new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setObject(1, fieldNames[i]);
                ps.setObject(2, statID);
                ps.setObject(3, fieldNames[i]);
                ps.setObject(4, tableName);
                ps.setObject(5, dataTypes[i]);
            }
            @Override
            public int getBatchSize() {
                return fieldNames.length;
            }
        });
    }

    /**
     * <p>根据查询ID和字段名删除统计字段表中对应的行</p>
     *
     * @param tableName 表名
     * @param statID    查询id
     * @param fieldName 字段名
     */
    public void deleteStatField(String tableName, Integer statID, String fieldName) {
        // tableName is spliced into the text; statID and fieldName are bound.
        update(String.format(strings[38], tableName), new Object[]{statID, fieldName});
    }

    /**
     * <p>保存统计字段设置</p>
     *
     * @param tableName 表名
     * @param fields    更新的字段
     * @param params    参数
     */
    public void saveStatFieldAttrs(String tableName, Object[] fields, List<Object> params) {
        // The field entries are joined with a fixed separator and placed between a prefix and a
        // suffix; for [a, b] this gives prefix + a + separator + b + suffix. tableName is inserted
        // by String.format. params must supply a value for each resulting placeholder, in order.
        StringBuilder sql = new StringBuilder();
        sql.append(strings[198]).append(StringUtils.join(fields, strings[123])).append(strings[94]);
        Log.debug(String.format(sql.toString(), tableName));
        Log.debug(params.toString());
        update(String.format(sql.toString(), tableName), params.toArray());
    }

    /**
     * <p>获取分组字段数据</p>
     *
     * @param statID 查询id
     * @return
     */
    public List<Map<String, Object>> getGroupStatField(Integer statID) {
        // Lists the rows bound to statID as column maps.
        return queryForList(strings[177], new Object[]{statID});

    }

    /**
     * <p>重设 作为列显示 标识</p>
     *
     * @param statID 查询id
     */
    public void resetDispAsCol(Object statID) {
        // statID is typed as Object and bound as given.
        update(strings[178], new Object[]{statID});
    }

    /**
     * <p>获取聚合统计字段</p>
     *
     * @param statID
     * @return
     */
    public List<Map<String, Object>> getAggrStatField(Integer statID) {
        return queryForList(strings[224], new Object[]{statID});
    }

    /**
     * <p>删除统计的所有字段</p>
     *
     * @param statID 查询id
     */
    public void deleteAllStatField(Integer statID) {
        // statID fills all three placeholders.
        update(strings[299], new Object[]{statID, statID, statID});
    }

    /**
     * <p>清除X轴和Y轴的字段</p>
     *
     * @param statID 查询id
     */
    public void clearChartXY(Integer statID) {
        update(strings[19], new Object[]{statID});
    }

    /**
     * @Description:数据库参数查询
     **/
    public Map<String, Object> getDBParams() {
        // Parameterless function returning an integer code and an Oracle REF CURSOR.
        // ColumnMapRowMapper turns each cursor row into a column map, and the list is returned
        // under the cursor parameter's name. compile() is not called explicitly; Spring compiles
        // the operation on first execute.
        StoredProcedure s = new StoredProcedure(this, strings[274]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[93], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));
        return (s.execute(new Object[0]));
    }

    /**
     * <p>查询大表</p>
     *
     * @param rows 行数
     * @return
     */
    public Map<String, Object> getBigTables(int rows) {
        // Same shape as getDBParams, with rows as the one integer input.
        StoredProcedure s = new StoredProcedure(this, strings[39]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[93], Types.INTEGER));
        s.declareParameter(new SqlParameter(strings[138], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));

        return (s.execute(new Object[]{rows}));
    }

    /**
     * <p>统计流程数据</p>
     */
    public Map<String, Object> queryAbandon() {
        // Same shape as getDBParams, with no inputs.
        StoredProcedure s = new StoredProcedure(this, strings[33]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[93], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));

        return s.execute(new Object[0]);
    }

    /**
     * <p>统计垃圾数据</p>
     */
    public Map<String, Object> queryDirtyRecs() {
        // Same shape as getDBParams, with no inputs.
        StoredProcedure s = new StoredProcedure(this, strings[112]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[93], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));
        return s.execute(new Object[0]);
    }

    /**
     * 按定义id统计垃圾数据
     */
    public Map<String, Object> queryDirty(int defID) {
        // Same shape as getBigTables, with defID as the one integer input.
        StoredProcedure s = new StoredProcedure(this, strings[134]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(strings[93], Types.INTEGER));
        s.declareParameter(new SqlParameter(strings[297], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(strings[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));

        return (s.execute(new Object[]{defID}));
    }

    /**
     * <p>统计垃圾数据：按条件删除各表中的垃圾数据</p>
     */
    public void delDirty(String filter, String[] tableList) {
        // Concatenates a fixed opening, then for each table a fragment, the table name, a second
        // fragment and the filter ended by ';', then a closing fragment, and runs the whole text
        // as one update. Tables [A, B] give opening + f1 A f2 filter; f1 B f2 filter; + closing.
        // filter and the table names are inserted verbatim.
        StringBuilder delsql = new StringBuilder();
        String[] tabs = tableList;
        delsql.append(strings[182]);
        for (String tab : tabs) {
            delsql.append(strings[289]).append(tab).append(strings[167]).append(filter).append(';');
        }
        delsql.append(strings[231]);
        update(delsql.toString());
    }

    /**
     * Wraps completedSql between two fragments and binds records as the single parameter. Rows
     * come back as lists of values in column order.
     */
    public Map<String, Object> execSQL(String completedSql, int records) {
        StringBuilder sql = new StringBuilder();
        sql.append(strings[286]).append(completedSql).append(strings[17]);
        Map<String, Object> map = new HashMap<String, Object>();
        final List<String> fieldNameList = new ArrayList<String>();
        List<List<Object>> lists = query(sql.toString(), new RowMapper<List<Object>>() {

            @Override
            public List<Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                //把结果集中的数据和列名分别放到两个list中，列名只取一次
                ResultSetMetaData md = rs.getMetaData();
                int columnCount = md.getColumnCount();

                List<Object> row = new ArrayList<Object>();
                for (int i = 1; i <= columnCount; i++) {
                    // Column names are collected only while mapping row 0, so an empty result
                    // gives an empty name list alongside an empty row list.
                    if (rowNum == 0) {
                        fieldNameList.add(md.getColumnName(i));
                    }
                    row.add(rs.getObject(i));
                }
                return row;
            }
        }, new Object[]{records});
        map.put(strings[165], fieldNameList);
        map.put(strings[279], lists);
        return map;
    }

    /**
     * With no id, a fixed query is used. Otherwise id is concatenated into the text twice.
     * makeTree then receives four column names, one further name and false.
     */
    public List<TreeNode> getTableTree(Integer id) {

        String sql;

        if (id == null) {
            sql = strings[237];
        } else {
            sql = new StringBuilder().append(strings[137])
                    .append(id).append(strings[282]).append(id).append(strings[4]).toString();
        }
        return makeTree(sql, new String[]{strings[242], strings[216], strings[245], strings[147]}, strings[153], false);
    }

    /**
     * <p>获取业务下的所有页面</p>
     *
     * @param bizID 业务id
     */
    public List<TreeNode> getAllPageInBiz(Integer bizID) {
        // bizID is formatted into the text.
        return makeTree(String.format(strings[65], bizID));
    }

    public int hasUploadReport(Integer reportID) {
        // Returns the count bound to reportID.
        return queryForObject(strings[154], Integer.class, new Object[]{reportID});
    }

	public List<Map<String, Object>> getResourceList() {
		return queryForList(strings[64]);
	}

	/**
	 * Binding order is ID, name, binary data, type, as the statement expects.
	 */
	public int uploadImageReource(String resourceId, String resourceName, String resourceType, byte[] resourceData) {
		return update(strings[268], new Object[] { resourceId, resourceName, resourceData, resourceType });
	}

	/**
	 * Streams the BLOB of each matching row through lobHandler into os, in chunks of up to 1024
	 * bytes, until read returns -1. Any exception is logged and not rethrown, so os may be left
	 * partly written. os is never closed here; the caller owns it.
	 */
	public void getResourceImage(String resourceName, final OutputStream os) {
		query(strings[194], new Object[] { resourceName }, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				byte[] buff = new byte[1024];
				InputStream is = null;
				try {
					is = lobHandler.getBlobAsBinaryStream(rs, strings[107]);
					int len = 0;
					while ((len = is.read(buff)) > 0) {
						os.write(buff, 0, len);
					}
				} catch (Exception e) {
					logger.error(strings[236], e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		});
	}

	/**
	 * Like getActDefList4Human, this fills the given Pagination in place, but the query has no
	 * bound arguments.
	 */
	public void getActTypeList(Pagination p) {
		String querySql = strings[186];
		p.setJdbcTemplate(this);
		p.setQuerySql(querySql);
		p.queryForList();
	}

	/**
	 * Runs two fixed statements with no parameters, in order.
	 */
	public void addActType() {
		update(strings[52]);
		update(strings[157]);
	}

	public List<TreeNode> getBizList4ActType(Integer actType) {
		// actType is formatted into the text.
		String sql = String.format(strings[273], actType);
		return makeTree(sql);
	}

	/**
	 * Binds the business IDs to generated placeholders, reads back one comma-joined string, and
	 * splits it into oldList; a null result throws NullPointerException at split. When adding, the
	 * row IDs are the getAvaiableID value plus idx plus 1, and idStr is that number left-padded to
	 * three digits: base 4 with idx 0 gives 5 and "005", base 98 with idx 3 gives 102 and "102".
	 * When removing, a statement chain formatted with actType runs as a batch over oldList,
	 * binding each entry as its only parameter.
	 */
	public void setBiz4ActType(final Integer actType, String[] bizList, boolean addAct, final String actTypeName) {
		String queryOldList = new StringBuilder().append(strings[269]).append(placeholders(bizList.length))
				.append(')').toString();
		String joinList = queryForObject(queryOldList, String.class, (Object[]) bizList);
		final String[] oldList = joinList.split(",");
		if (addAct) {
			final int idStruct = getAvaiableID(strings[131], strings[140], true);
			batchUpdate(strings[31], new BatchPreparedStatementSetter() {
				public int getBatchSize() {
					return oldList.length;
				}

				@Override
				public void setValues(PreparedStatement ps, int idx) throws SQLException {
					String idStr = String.valueOf(idStruct + idx + 1);
					if (idStr.length() == 1) {
						idStr = "00" + idStr;
					} else if (idStr.length() == 2) {
						idStr = "0" + idStr;
					}
					ps.setInt(1, idStruct + idx + 1);
					ps.setString(2, actTypeName);
					ps.setString(3, oldList[idx]);
					ps.setInt(4, actType);
					ps.setString(5, strings[134]);
					ps.setString(6, idStr);
					ps.setString(7, strings[45]);
				}
			});
		} else {
			String deleteRelatedSql = String.format(strings[206] + strings[44] + strings[6] + strings[44]
					+ strings[257] + strings[44] + strings[281] + strings[44] + strings[97] + strings[44]
					+ strings[150] + strings[44] + strings[5] + strings[44] + strings[231], actType);
			batchUpdate(deleteRelatedSql, new BatchPreparedStatementSetter() {
				public int getBatchSize() {
					return oldList.length;
				}

				@Override
				public void setValues(PreparedStatement ps, int idx) throws SQLException {
					ps.setString(1, oldList[idx]);
				}
			});
		}
	}

	/**
	 * Uses the same fragment chain as the removal branch of setBiz4ActType, with a different
	 * separator and closing fragment. It is formatted with actType as two arguments and run once
	 * with nothing bound.
	 */
	public void deleteActType(Integer actType) {
		String deleteRelatedSql = String.format(strings[206] + strings[190] + strings[6] + strings[190] + strings[257]
				+ strings[190] + strings[281] + strings[190] + strings[97] + strings[190] + strings[150]
				+ strings[190] + strings[5] + strings[190] + strings[151], actType, actType);
		update(deleteRelatedSql);
	}

	/**
	 * Both updates share one transaction. Under Spring's default rules it rolls back on runtime
	 * exceptions and errors only.
	 */
	@Transactional
	public void deleteShortcutItem(Integer item) {
		update(strings[120], new Object[] { item });
		update(strings[80], new Object[] { item });
	}

	/**
	 * When the count for the report is above 1, the share row is ensured and the delete is keyed
	 * by both member and report. Otherwise two deletes remove every row for the report.
	 */
	public void deleteStatReport(Integer member, Integer report) {
		int count = 0;
		count = queryForObject(strings[260], Integer.class, new Object[] { report });
		if (count > 1) {
			handleShareType(strings[7], strings[83], report, strings[252], member);
			delete(strings[7], new Object[] { member, report }, strings[12]);
		} else {
			delete(strings[7], new Object[] { report }, strings[83]);
			delete(strings[255], new Object[] { report }, strings[83]);
		}
	}

	/**
	 * When the count for the table is above 1, only the share row is ensured. Otherwise
	 * deleteTableData runs before the six deletes keyed by table. The three trailing updates run
	 * in both cases, and the last one binds table five times.
	 */
	public void deleteStatTable(Integer member, Integer table) {
		int count = 0;
		count = queryForObject(strings[248], Integer.class, new Object[] { table });
		if (count > 1) {
			handleShareType(strings[13], strings[72], table, strings[252], member);
		} else {
			deleteTableData(table);
			delete(strings[155], strings[72], table);
			delete(strings[195], strings[124], table);
			delete(strings[233], strings[124], table);
			delete(strings[296], strings[72], table);
			delete(strings[13], strings[72], table);
			delete(strings[275], strings[72], table);
		}
		update(strings[232], new Object[] { table });
		update(strings[62], new Object[] { table, member });
		update(strings[285], new Object[] { table, table, table, table, table });
	}

	/**
	 * When the count for the page is above 1, the share row is ensured and an update bound to page
	 * and member follows. Otherwise three deletes remove the page's rows.
	 */
	public void deleteStatPage(Integer member, Integer page) {
		int count = 0;
		count = queryForObject(strings[50], Integer.class, new Object[] { page });
		if (count > 1) {
			handleShareType(strings[68], strings[122], page, strings[252], member);
			update(strings[75], new Object[] { page, member });
		} else {
			delete(strings[68], strings[122], page);
			delete(strings[66], strings[122], page);
			delete(strings[305], strings[122], page);
		}
	}

	public void deleteStatQuick(Integer pageid) {
		// Runs three updates, in order, each bound to pageid alone.
		update(strings[116], new Object[] { pageid });
		update(strings[1], new Object[] { pageid });
		update(strings[104], new Object[] { pageid });
	}

	/**
	 * Formats one template twice with different column fragments: first to count, then to fetch
	 * the name. A statement prefix followed by that name is executed only when the count is
	 * positive and the name is not null. The name is concatenated into the text, not bound.
	 */
	public void deleteTableData(int tableid) {
		int count = queryForObject(String.format(strings[114], strings[121]), Integer.class,
				new Object[] { tableid });
		if (count > 0) {
			String tableName = queryForObject(String.format(strings[114], strings[51]), String.class,
					new Object[] { tableid });
			if (tableName != null) {
				execute(strings[261] + tableName);
			}
		}
	}

	/**
	 * Reads the stat's row first; a null map skips everything. A type value of "2" passes its
	 * pages, tables and reports through the per-item delete methods, with statid as the member
	 * argument. It then runs cleanup updates and, if the named object's count is positive,
	 * executes a statement on it. Any other type runs only deleteStatQuick. The six trailing
	 * updates run for every stat that was found.
	 */
	public void deleteStat(Integer statid) {
		Object o = null;
		int count = 0;
		Map<String, Object> map = queryForMap(strings[148], new Object[] { statid });
		String mainTablePart = AdminManager.getFlag();
		if (map != null) {
			o = map.get(strings[59]);
			if (o != null && "2".equals(o.toString())) {
				List<Integer> ids = queryForList(strings[11], new Object[] { statid }, Integer.class);
				for (Integer page : ids) {
					deleteStatPage(statid, page);
					if (mainTablePart == null) {
						break;
					}
				}
				ids = queryForList(strings[60], new Object[] { statid }, Integer.class);
				for (Integer table : ids) {
					deleteStatTable(statid, table);
					if (mainTablePart == null) {
						break;
					}
				}

				update(strings[15], new Object[] { statid });
				ids = queryForList(strings[16], new Object[] { statid }, Integer.class);
				for (Integer id : ids) {
					deleteStatReport(statid, id);
					if (mainTablePart == null) {
						break;
					}
				}

				update(strings[58], new Object[] { statid });
				update(strings[91], new Object[] { statid });
				o = map.get(strings[290]);
				if (o != null && StringUtils.isNotBlank(o.toString())) {
					count = queryForObject(strings[9], Integer.class, new Object[] { o.toString() });
					if (count > 0) {
						execute(strings[159] + o);
					}
				}
				if (mainTablePart == null) {
					deleteStatQuick(statid);
				}
			} else {
				deleteStatQuick(statid);
			}
			update(strings[234], new Object[] { statid });
			update(strings[76], new Object[] { statid });
			update(strings[284], new Object[] { statid });
			update(strings[226], new Object[] { statid });
			update(strings[247], new Object[] { statid });
			update(strings[262], new Object[] { statid });
		}
	}

	/**
	 * Only Oracle and SQL Server are handled; on any other database the result stays null. A
	 * non-empty disabled value is inserted verbatim before a closing parenthesis, so "3,5" gives
	 * fragment + 3,5 + ')'.
	 */
	public List<TreeNode> getAdminNav(String disabled) {
		List<TreeNode> result = null;
		if (isOracle()) {
			result = makeTree(strings[180] + (StringUtils.isEmpty(disabled) ? "" : (strings[160] + disabled + ')'))
					+ strings[251], new String[] { strings[203], strings[54], strings[63] });
		} else if (isSqlServer()) {
			result = makeTree(strings[181] + (StringUtils.isEmpty(disabled) ? "" : (strings[160] + disabled + ')'))
					+ strings[42], new String[] { strings[203], strings[54], strings[63] });
		}
		return result;
	}

	/**
	 * A role of -1 omits the role condition; any other value is concatenated into it. On an
	 * unhandled database, makeTree receives a null SQL string.
	 */
	public List<TreeNode> getHumanTree(int role) {
		String sql = null;
		if (isOracle()) {
			sql = strings[168] + (role == -1 ? "" : (strings[263] + role)) + strings[213];
		} else if (isSqlServer()) {
			sql = strings[32] + (role == -1 ? "" : (strings[263] + role)) + strings[30];
		}
		return makeTree(sql);
	}

	/**
	 * On an unhandled database, makeTree receives a null SQL string.
	 */
	public List<TreeNode> getRoleTree() {
		String sql = null;
		if (isOracle()) {
			sql = strings[222];
		} else if (isSqlServer()) {
			sql = strings[193];
		}
		return makeTree(sql);
	}

	public List<TreeNode> getDirtyFieldList() {
		String sql = strings[201];
		// Every node is created as a leaf, with its id and name read from two columns of the row.
		return query(strings[201], new RowMapper<TreeNode>() {
			public TreeNode mapRow(ResultSet rs, int rowNum) throws SQLException {
				String id = rs.getString(strings[177]);
				boolean leaf = true;
				String name = rs.getString(strings[38]);
				return new TreeNode(id, leaf, name);
			}

		});
	}

	/**
	 * Returns null when either ID is null. Otherwise it loads the dirty columns and data rows for
	 * tableID and scans each row's record text with a regex built around each field name. Matching
	 * rows add a two-entry map to that column's list. Each column map is then given the list and a
	 * flag that is true when nothing matched. The column maps are changed in place and are the
	 * same objects stored in result.
	 */
	public Map<String, Object> getDirtyFieldInfo(Integer bizID, Integer tableID) {
		Map<String, Object> result = null;
		if (bizID == null || tableID == null) {
			return result;
		}
		String mainTablePart = AdminManager.getFlag();
		do {
			result = new HashMap<String, Object>();
			List<Map<String, Object>> columnList = queryForList(strings[292], new Object[] { tableID });
			result.put(strings[196], columnList);

			List<Map<String, Object>> dataList = queryForList(strings[259], new Object[] { tableID });

			if (columnList == null || dataList == null) {
				return result;
			}
			for (Map<String, Object> dirtyColumn : columnList) {
				// toString throws NullPointerException if the column's name value is null; the
				// same holds for the record text below.
				String fieldName = dirtyColumn.get(strings[105]).toString();
				List<Map<String, Object>> dataInfoList = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> data : dataList) {
					String recordValue = data.get(strings[188]).toString();
					// fieldName is inserted into the pattern unquoted, so any regex metacharacters
					// in it change what the pattern matches.
					Pattern pattern = Pattern
							.compile(new StringBuilder().append(strings[106]).append(fieldName).append(strings[90])
									.append(fieldName).append(strings[158]).append(fieldName).append(strings[136])
									.toString());
					Matcher matcher = pattern.matcher(recordValue);
					if (matcher.find()) {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put(strings[122], data.get(strings[78]));
						dataMap.put(strings[174], data.get(strings[152]));
						dataInfoList.add(dataMap);
					}
					if (mainTablePart == null) {
						break;
					}
				}
				dirtyColumn.put(strings[128], dataInfoList.isEmpty());
				dirtyColumn.put(strings[132], dataInfoList);
				if (mainTablePart == null) {
					break;
				}
			}
			break;
		} while (!false);

		return result;
	}

	/**
	 * Splits ids on commas, with empty tokens dropped, trims each piece with stripAll, and binds
	 * them to the same number of placeholders in both deletes. " 4,,7 " gives ?,? bound to
	 * ["4","7"]. Blank input does nothing.
	 */
	public void delDirtyField(String ids) {
		if (StringUtils.isNotBlank(ids)) {
			Object[] args = StringUtils.stripAll(StringUtils.split(ids, ','));
			String inList = placeholders(args.length);
			update(new StringBuilder().append(strings[166]).append(inList).append(')').toString(), args);
			update(strings[21] + inList + ')', args);
		}
	}

	public void resetDocCode(int ids) {
		// ids is concatenated into the first statement and formatted into the second.
		update(new StringBuilder().append(strings[200]).append(ids).toString());
		update(String.format(strings[211], ids));

	}

	/**
	 * Returns an empty string when no row comes back; otherwise one column of the first row, cast
	 * to String.
	 */
	public String getCurrentDocCode(int id) {
		String result = "";
		List<Map<String, Object>> data = queryForList(String.format(strings[189], id));
		if (data != null && !data.isEmpty()) {
			result = (String) data.get(0).get(strings[214]);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private boolean export(String sql, DataSource ds, int appId, String path) {
		boolean result = false;
		List<Map<String, Object>> dataList = queryForList(sql, new Object[] { appId });
		String charSet = null;
		String table = null;
		result = SqlUtils.saveList(dataList, path, charSet, this.getDataSource(), ds, true, table);
		return result;
	}

	private int getIntValue(Object obj) {
		int result = -1;
		try {
			if (obj != null) {
				DecimalFormat n = new DecimalFormat();
				n.setParseBigDecimal(true);
				result = n.parse(obj.toString()).intValue();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Map<String, Object>> getDictPage(int dictId) {
		return queryForList(strings[101], new Object[] { dictId });
	}

	/**
	 * Parses each comma-separated target ID and fills a 27-slot array with (target, source,
	 * target) triples at slots 3i, 3i+1 and 3i+2; i = 2 fills slots 6 to 8. The statement runs
	 * once per target. A non-numeric target throws NumberFormatException. Returns ResultInfo(0).
	 */
	public ResultInfo copyRightTo(int source, String target) {
		String sql = strings[246];
		String mainTablePart = AdminManager.getFlag();
		String[] list = target.split(",");
		for (String t : list) {
			int nt = Integer.parseInt(t);
			Integer[] args = new Integer[27];
			for (int i = 0; i < 9; i++) {
				args[i * 3 + 0] = nt;
				args[i * 3 + 1] = source;
				args[i * 3 + 2] = nt;
				if (mainTablePart == null) {
					break;
				}
			}
			update(sql, args);
			if (mainTablePart == null) {
				break;
			}
		}
		return new ResultInfo(0);
	}

	public void deleteDirtyRecs(String id) {
		// The ID passes through plainName and is concatenated between two fragments, with nothing
		// bound.
		update(new StringBuilder().append(strings[289]).append(plainName(id)).append(strings[100]).toString());
	}

	/**
	 * Returns the stored image from the first row when one exists. Otherwise it draws an image
	 * from the text looked up for appId and the configured base path, stores the bytes through an
	 * update, and returns those same bytes.
	 */
	public byte[] getSignImage(int appId) {
		List<Map<String, Object>> returnList = queryForList(strings[173], new Object[] { appId });
		if (returnList.isEmpty()) {
			byte[] data = ImageUtils
					.createSignImage(queryForObject(strings[82], new Object[] { appId }, String.class),
							config.getBasePath())
					.toByteArray();
			update(strings[283], new Object[] { data, appId });
			return data;
		}
		return (byte[]) returnList.get(0).get(strings[107]);
	}

	public void deleteDocCode(int id) {
		// id fills all three placeholders.
		update(strings[20], new Object[] { id, id, id });
	}

	/**
	 * Builds comma-separated question marks for IN lists: 3 gives "?,?,?" and 0 gives an empty
	 * string. Callers add the closing parenthesis themselves.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	// Returns the given exception unchanged, for use in throw statements.
	private static RuntimeException wrapException(RuntimeException e) {
		return e;
	}

	public LobHandler getLobHandler() {
		return lobHandler;
	}
}
