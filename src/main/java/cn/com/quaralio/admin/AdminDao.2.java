package cn.com.quaralio.admin;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.main.bean.NavItem;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.Pagination;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Description:管理后台DAO</p>
 */
@Component
public class AdminDao extends CommonDao {

    private static final String[] c;

    public List<Map<String, Object>> getActionTypes() {
        return query(c[55], new RowMapper<Map<String, Object>>() {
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
        StoredProcedure s = new StoredProcedure(this, c[162]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[25], Types.INTEGER));
        s.declareParameter(new SqlParameter(c[146], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[197], Types.VARCHAR));
        s.compile();

        Map<String, Object> result = s.execute(new Object[]{unitId});
        Integer rtn = (Integer) result.get(c[25]);
        try {
            if (rtn.intValue() == -1) {
                throw new RuntimeException((String) result.get(c[197]));
            }
        } catch (RuntimeException e) {
            throw b(e);
        }

    }

    public List<TreeNode> getDispFieldTree(Integer bizID, String keyword) {
        StringBuilder query = new StringBuilder();
        query.append(c[125]).append(keyword).append(c[49]);
        return makeTree(String.format(query.toString(), bizID));
    }

    /**
     * <p>获取DispFieldName</p>
     *
     * @param groupField
     * @return
     */
    public Map<String, Object> getDispFieldName(Integer groupField) {
        return queryForMap(c[126], new Object[]{groupField});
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
        String query = c[225];
        String dispgroup = " ";
        String whereType = " ";
        String searchCneditions = " ";
        if (111 == calcType) {
            tableType = 1;
        }

        if (calcType == 109) {
            whereType = c[240];
            searchCneditions = c[208];
            if (tableType == 1) {
                dispgroup = c[239] + tableID + ' ';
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
        StringBuilder querySql = new StringBuilder(c[110]);
        List<Object> args = new ArrayList<Object>();
        try {
            if (params.get(c[272]) != null && !params.get(c[272]).toString().isEmpty()) {
                querySql.append(c[298]);
                args.add('%' + params.get(c[272]).toString() + '%');
                args.add('%' + params.get(c[272]).toString() + '%');
                args.add('%' + params.get(c[272]).toString() + '%');
            }
            if (params.get(c[209]) != null && !params.get(c[209]).toString().isEmpty()) {
                querySql.append(c[220]);
                args.add('%' + params.get(c[209]).toString() + '%');
            }
            if (params.get(c[145]) != null && !params.get(c[145]).toString().isEmpty()) {
                querySql.append(c[46]);
                args.add(params.get(c[145]));
            }
            if (params.get(c[28]) != null && !params.get(c[28]).toString().isEmpty()) {
                querySql.append(c[191]);
                args.add(params.get(c[28]));
            }
            if (params.get(c[118]) != null && !params.get(c[118]).toString().isEmpty()) {
                querySql.append(c[127]);
                args.add('%' + params.get(c[118]).toString() + '%');
            }
        } catch (RuntimeException e) {
            throw b(e);
        }
        querySql.append(c[171]);

        Pagination p = new Pagination();
        p.setCurrentPage(page);
        p.setNumPerPage(rows);
        Map<String, Object> map = new HashMap<String, Object>();

        p.setJdbcTemplate(this);
        p.setQuerySql(querySql.toString());
        p.setArgs(args.toArray());
        p.queryForList();
        map.put(c[218], p.getTotalRows());
        map.put(c[217], p.getResultList());
        return map;
    }

    /**
     * <p>获取活动参与者</p>
     *
     * @param roleID 角色ID
     * @return
     */
    public List<Map<String, Object>> getHumans4ActPart(Integer roleID) {
        return queryForList(c[264], new Object[]{roleID});
    }

    /**
     * <p>获取前一节点信息</p>
     *
     * @param curActDefID 当前节点id
     * @return
     */
    public List<Map<String, Object>> getPrevNode(Integer curActDefID) {
        return queryForList(c[185], new Object[]{curActDefID});
    }

    public List<TreeNode> getViewList4Query(String keyword) {

        StringBuilder query = new StringBuilder();
        query.append(c[95]).append(keyword).append(c[244]);
        return makeTree(query.toString(), new String[]{c[199]});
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
        update(c[109], new Object[]{navItemID, targetGroupID, targetGroupID, sourceNavID});
        //查询导航
        return (NavItem) select(c[61], c[70], NavItem.class, navItemID);
    }

    public List<TreeNode> getDictList4StatParam(String keyword) {
        StringBuilder query = new StringBuilder();
        query.append(c[215]).append(keyword).append(c[45]);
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
        StoredProcedure s = new StoredProcedure(this, c[278]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[25], Types.INTEGER));
        s.declareParameter(new SqlParameter(c[111], Types.INTEGER));
        s.declareParameter(new SqlParameter(c[141], Types.INTEGER));
        s.declareParameter(new SqlParameter(c[92], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[197], Types.VARCHAR));
        s.compile();

        Map<String, Object> result = s.execute(new Object[]{srcHumanID, targetHumanID, type});
        Integer rtn = (Integer) result.get(c[25]);
        try {
            if (rtn.intValue() == -1) {
                throw new RuntimeException(result.get(c[197]).toString());
            }
        } catch (RuntimeException e) {
            throw b(e);
        }
    }

    /**
     * @description:判断存储过程是否存在
     **/
    public Integer getProcIsExists(String procName) {
        return queryForObject(c[230], Integer.class, new Object[]{procName});
    }

    /**
     * @description:创建存储过程
     **/
    public void createStatProcedure(String sql) {
        execute(sql);
    }

    /**
     * <p>添加统计页面</p>
     */
    @Transactional(rollbackFor = Exception.class)
    public void addStatPage(int statID, int pageID, String pageName) {
        StringBuilder sql = new StringBuilder(c[287]);
        update(sql.toString(), new Object[]{statID, pageID, pageID});
        sql.setLength(0);
        sql.append(c[179]);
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
        if (0 == queryForObject(String.format(c[236], tableName, parentName, selfName),
                Integer.class, new Object[]{parentID, selfID})) {
            update(String.format(c[98], tableName, parentName, selfName), new Object[]{parentID, selfID});
        }
    }

    /**
     * @description:获取统计数据集
     **/
    public List<Map<String, Object>> getDatasetList(Integer statID) {
        return queryForList(c[170], new Object[]{statID});
    }

    /**
     * @description:获取统计字段列表
     **/
    public List<Map<String, Object>> getStatFieldList(Integer statID) {
        return queryForList(c[37], new Object[]{statID});
    }

    /**
     * <p>获取查询统计图表列表</p>
     *
     * @param statID
     * @return
     */
    public List<Map<String, Object>> getChartList(Integer statID) {
        return queryForList(c[207], new Object[]{statID});
    }

    /**
     * <p>保存查询统计页面内容</p>
     *
     * @param pageID pageid
     * @param json
     * @param html
     */
    public void saveStatPageContent(int pageID, String json, String html) {
        update(c[84], new Object[]{json, html, pageID});
    }

    /**
     * <p>统计：可选表列表</p>
     *
     * @param statID 统计id
     * @return
     */
    public List<TreeNode> getStatTableList(Integer statID) {
        String query = c[187];
        return makeTree(String.format(query, statID), new String[]{c[252]});
    }

    /**
     * <p>获取查询可选参数树</p>
     *
     * @param statID 统计id
     * @return
     */
    public List<TreeNode> getStatParamsList(Integer statID) {
        return makeTree(String.format(c[249], statID));
    }

    /**
     * <p>获取查询统计字段</p>
     *
     * @param statID 统计id
     */
    public List<Map<String, Object>> getQueryStatField(Integer statID) {
        return queryForList(c[99], new Object[]{statID});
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
        StringBuilder sb = new StringBuilder(c[163]).append(c[280]);

        try {
            if (c[40].equalsIgnoreCase(srcType)) {
                sb.append(c[53]).append(c[223]);
            } else {
                sb.append(c[192]).append(c[254]).append(c[144]).append(c[254]);
            }
        } catch (RuntimeException e) {
            throw b(e);
        }
        Log.debug(String.format(sb.toString(), viewID, statID));
        return makeTree(String.format(sb.toString(), viewID, statID), new String[]{c[301]});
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
        StringBuilder sb = new StringBuilder(c[293]).append(tableName).append('(').append(fields).append(c[14]);
        try {
            if (c[164].equalsIgnoreCase(tableName) || c[304].equalsIgnoreCase(tableName) || c[108].equalsIgnoreCase(tableName)) {
                sb.append(c[89]);
            }
        } catch (RuntimeException e) {
            throw b(e);
        }
        sb.append(')');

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
        update(String.format(c[38], tableName), new Object[]{statID, fieldName});
    }

    /**
     * <p>保存统计字段设置</p>
     *
     * @param tableName 表名
     * @param fields    更新的字段
     * @param params    参数
     */
    public void saveStatFieldAttrs(String tableName, Object[] fields, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        sql.append(c[198]).append(StringUtils.join(fields, c[123])).append(c[94]);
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
        return queryForList(c[177], new Object[]{statID});

    }

    /**
     * <p>重设 作为列显示 标识</p>
     *
     * @param statID 查询id
     */
    public void resetDispAsCol(Object statID) {
        update(c[178], new Object[]{statID});
    }

    /**
     * <p>获取聚合统计字段</p>
     *
     * @param statID
     * @return
     */
    public List<Map<String, Object>> getAggrStatField(Integer statID) {
        return queryForList(c[224], new Object[]{statID});
    }

    /**
     * <p>删除统计的所有字段</p>
     *
     * @param statID 查询id
     */
    public void deleteAllStatField(Integer statID) {
        update(c[299], new Object[]{statID, statID, statID});
    }

    /**
     * <p>清除X轴和Y轴的字段</p>
     *
     * @param statID 查询id
     */
    public void clearChartXY(Integer statID) {
        update(c[19], new Object[]{statID});
    }

    /**
     * @Description:数据库参数查询
     **/
    public Map<String, Object> getDBParams() {
        StoredProcedure s = new StoredProcedure(this, c[274]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[93], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));
        return (s.execute(new Object[0]));
    }

    /**
     * <p>查询大表</p>
     *
     * @param rows 行数
     * @return
     */
    public Map<String, Object> getBigTables(int rows) {
        StoredProcedure s = new StoredProcedure(this, c[39]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[93], Types.INTEGER));
        s.declareParameter(new SqlParameter(c[138], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));

        return (s.execute(new Object[]{rows}));
    }

    /**
     * <p>统计流程数据</p>
     */
    public Map<String, Object> queryAbandon() {
        StoredProcedure s = new StoredProcedure(this, c[33]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[93], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));

        return s.execute(new Object[0]);
    }

    /**
     * <p>统计垃圾数据</p>
     */
    public Map<String, Object> queryDirtyRecs() {
        StoredProcedure s = new StoredProcedure(this, c[112]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[93], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));
        return s.execute(new Object[0]);
    }

    /**
     * 按定义id统计垃圾数据
     */
    public Map<String, Object> queryDirty(int defID) {
        StoredProcedure s = new StoredProcedure(this, c[134]) {
        };
        s.setFunction(true);
        s.declareParameter(new SqlOutParameter(c[93], Types.INTEGER));
        s.declareParameter(new SqlParameter(c[297], Types.INTEGER));
        s.declareParameter(new SqlOutParameter(c[212], oracle.jdbc.OracleTypes.CURSOR, new ColumnMapRowMapper()));

        return (s.execute(new Object[]{defID}));
    }

    /**
     * <p>统计垃圾数据：按条件删除各表中的垃圾数据</p>
     */
    public void delDirty(String filter, String[] tableList) {
        StringBuilder delsql = new StringBuilder();
        String[] tabs = tableList;
        delsql.append(c[182]);
        for (String tab : tabs) {
            delsql.append(c[289]).append(tab).append(c[167]).append(filter).append(';');
        }
        delsql.append(c[231]);
        update(delsql.toString());
    }

    public Map<String, Object> execSQL(String completedSql, int records) {
        StringBuilder sql = new StringBuilder();
        sql.append(c[286]).append(completedSql).append(c[17]);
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
                    if (rowNum == 0) {
                        fieldNameList.add(md.getColumnName(i));
                    }
                    row.add(rs.getObject(i));
                }
                return row;
            }
        }, new Object[]{records});
        map.put(c[165], fieldNameList);
        map.put(c[279], lists);
        return map;
    }

    public List<TreeNode> getTableTree(Integer id) {

        String sql;

        if (id == null) {
            sql = c[237];
        } else {
            sql = new StringBuilder().append(c[137])
                    .append(id).append(c[282]).append(id).append(c[4]).toString();
        }
        return makeTree(sql, new String[]{c[242], c[216], c[245], c[147]}, c[153], false);
    }

    /**
     * <p>获取业务下的所有页面</p>
     *
     * @param bizID 业务id
     */
    public List<TreeNode> getAllPageInBiz(Integer bizID) {
        return makeTree(String.format(c[65], bizID));
    }

    public int hasUploadReport(Integer reportID) {
        return queryForObject(c[154], Integer.class, new Object[]{reportID});
    }
}
