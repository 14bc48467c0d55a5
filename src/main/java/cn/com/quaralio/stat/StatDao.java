/*
 * Gives the statistics module its database access: navigation trees, configuration rows for stats,
 * tables, fields, charts and pages, stored-procedure runs, grouped ad hoc queries, pagination and
 * export of result tables. Every SQL fragment, column key and result key is taken by position from
 * the static array ds, so what each method does depends on the index it picks. runStat and
 * getStatParametersSQL hand CallableStatementCallback objects to execute, and runStat passes the
 * returned cursor to resultSetToTableList, which splits it into row lists per table. runQuickStat
 * builds a grouping query from field descriptors and returns header metadata together with the
 * rows. The static initializer fills ds once, before any method can run.
 */
package cn.com.quaralio.stat;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Table;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.SqlUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component; the query helpers used below (queryForList, queryForObject,
 * queryForMap, query, execute, select, makeTree) are not declared here and come from the CommonDao
 * superclass chain.
 */
@Component
public class StatDao extends CommonDao {

    /**
     * 获取树形结构
     * @param humanID 用户ID
     * @param appID 应用ID
     * @param groupID 组ID
     * @return List<TreeNode>
     */
    public List<TreeNode> makeTree(int humanID, Integer appID, String groupID) {
        // appID and humanID are concatenated straight into the SQL text instead of being bound; by
        // Java string rules a null appID becomes the text "null".
        String sql = ds[4] + appID + ds[56] + humanID + ds[34];
        // A non-empty groupID is placed between ds[6] and ds[64]; a null or empty groupID selects
        // the other tail, ds[19], instead.
        if (null != groupID && !groupID.isEmpty()) {
            sql += ds[6] + groupID + ds[64];
        } else {
            sql += ds[19];
        }
        // Hands the finished SQL string to the single-argument makeTree overload.
        return makeTree(sql);
    }

    /**
     * 获取动态参数信息
     * @param statID 统计ID
     * @param humanID 用户ID
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getStatParam(int statID, int humanID) {
        // The arguments follow the pattern humanID, statID, statID, repeated twice, so the
        // statement in ds[68] must have six placeholders in that order.
        return queryForList(ds[68], new Object[] { humanID, statID, statID, humanID, statID, statID });
    }

    /**
     * 获取表格列表
     * @param statID 统计ID
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getTableList(int statID) {
        // statID binds the only placeholder of ds[77].
        return queryForList(ds[77], new Object[] { statID });
    }

    /**
     * 获取字段列表
     * @param tableID 表格ID
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getFieldList(int tableID) {
        // tableID binds the only placeholder of ds[7].
        return queryForList(ds[7], new Object[] { tableID });
    }

    /**
     * 执行统计
     * @param humanID 用户ID
     * @param statTypeID 统计类型ID
     * @param params 统计参数
     * @return Map<String,List<Map<String,Object>>>
     */
    public Map<String, List<Map<String, Object>>> runStat(int humanID, int statTypeID, String params) {
        // fields holds the parameter descriptors for this stat type; their count sets the number
        // of placeholders in the call string built at the end, so this lookup must come before
        // that string is formatted.
        List<Map<String, Object>> fields = queryForList(ds[69], new Object[] { statTypeID });
        String storedFuntName = getProcNameById(statTypeID);
        // With no procedure name there is nothing to call, so the method returns null rather than
        // an empty map, and callers must check for null.
        if (null == storedFuntName) {
            return null;
        }
        // The return type is looked up by procedure name, and the value 1 means the procedure has
        // an extra cursor OUT parameter that carries the result; the cast unboxes the Integer, so
        // a null result would throw NullPointerException.
        int returnType = (int) queryForObject(ds[47], new Object[] {
                storedFuntName }, Integer.class);
        // The callback runs inside execute against the prepared call and captures fields, humanID,
        // returnType and params, which are all effectively final.
        CallableStatementCallback<Map<String, List<Map<String, Object>>>> action =
                new CallableStatementCallback<Map<String, List<Map<String, Object>>>>() {

                    @Override
                    public Map<String, List<Map<String, Object>>> doInCallableStatement(CallableStatement paramCallableStatement) throws SQLException, DataAccessException {
                        // Parameters are bound by name, using the descriptor's ds[17] value
                        // upper-cased; only descriptors whose ds[74] value is non-null get
                        // humanID, and the rest are left to the params string.
                        for (Map<String, Object> item : fields) {
                            String key = StringUtils.upperCase((String) item.get(ds[17]));
                            if (null != item.get(ds[74])) {
                                paramCallableStatement.setInt(key, humanID);
                            }
                        }

                        // The cursor OUT parameter is registered under ds[27] only when returnType
                        // is 1, which matches the extra placeholder counted in the call string.
                        if (returnType == 1) {
                            paramCallableStatement.registerOutParameter(ds[27], OracleTypes.CURSOR);
                        }
                        if (StringUtils.isNotBlank(params)) {
                            // params is split on ds[73] into items, and each item is split on
                            // ds[49] into name and value, both treated as regular expressions by
                            // String.split; an item with only a name is bound as an empty string,
                            // and any parts after the second are ignored.
                            String[] paramItems = params.split(ds[73]);
                            for (String string : paramItems) {
                                String[] items = string.split(ds[49]);
                                String colName = items[0];
                                String val = items.length == 1 ? StringUtils.EMPTY : items[1];
                                paramCallableStatement.setString(colName, val);
                            }
                        }
                        // executeUpdate runs the procedure; when returnType is not 1, nothing is
                        // read back and the callback returns null.
                        paramCallableStatement.executeUpdate();
                        if (returnType != 1) {
                            return null;
                        }
                        // 获取统计结果
                        ResultSet rs = (ResultSet) paramCallableStatement.getObject(ds[27]);
                        return resultSetToTableList(rs);

                    }

                };
        // The call text is ds[20], then the procedure name, then ds[3], with String.format filling
        // in a pad string; rightPad repeats ds[26] up to (fields + cursor) × 2 characters, so
        // three fields plus a cursor give a target length of 8.
        return execute(String.format(ds[20] + storedFuntName + ds[3],
                StringUtils.rightPad("", (fields.size() + (returnType == 1 ? 1 : 0)) * 2, ds[26])),
                action);
    }

    /**
     * 根据统计类型ID 查询其执行的存储过程名称
     * @param statTypeID 统计类型ID
     * @return String
     */
    private String getProcNameById(int statTypeID) {
        // runStat treats a null name from this lookup as "no procedure" and returns null.
        return queryForObject(ds[55], new Object[] { statTypeID }, String.class);
    }

    /**
     * 获取统计实体
     * @param statID 统计ID
     * @return Map<String,Object>
     */
    public Map<String, Object> getStatInfo(int statID) {
        // statID is bound into ds[21], and the single row comes back as a map.
        return queryForMap(ds[21], new Object[] { statID });
    }

    /**
     * 根据statID获取报表id
     * @param statID
     * @return int
     */
    public int getReportId(int statID) {
        // Unlike the other queryForObject calls here, the result class comes before the argument
        // array; the int return type unboxes the Integer.
        return queryForObject(ds[53], Integer.class, new Object[] { statID });
    }

    /**
     * 判断报表是否显示
     * @param statID
     * @return int
     */
    public int isShowReport(int statID) {
        // The flag comes back as a raw int; unboxing means a null result would throw.
        return queryForObject(ds[61], new Object[] { statID }, Integer.class);
    }

    /**
     * 查询图形基本配置信息
     * @param statID
     * @param datasetID
     * @return
     */
    public List<Map<String, Object>> getChartsBasicInfo(Integer statID, Integer datasetID) {
        // statID and datasetID are bound in that order.
        return queryForList(ds[81], new Object[] { statID, datasetID });
    }

    /**
     * 获取图形数据集中的自定义表达式列表
     * @param chartID
     * @param type
     * @return
     */
    public List<Map<String, Object>> getAttributesExpr(int chartID, final int type) {
        // Each row becomes a map with four StatBean keys; the colour-or-value slot reads
        // ATTR_VALUE when type is 1 and ATTR_RGB otherwise, so type chooses the source column.
        List<Map<String, Object>> rListMap = query(ds[57], new Object[] {
                chartID }, new RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int i) throws SQLException {
                Map<String, Object> rslMap = new HashMap<String, Object>();
                rslMap.put(StatBean.ATTR_NAME, rs.getString(StatBean.ATTR_NAME));
                rslMap.put(StatBean.ATTR_TYPE, rs.getInt(StatBean.ATTR_TYPE));

                rslMap.put(StatBean.RGB_OR_ATTR_VALUE,
                        type == 1 ? rs.getString(StatBean.ATTR_VALUE) : rs.getString(StatBean.ATTR_RGB));
                rslMap.put(StatBean.ATTR_EXPR, rs.getString(StatBean.ATTR_EXPR));

                return rslMap;
            }
        });
        return rListMap;
    }

    /**
     * 获取用于统计参数/筛选条件中的字典信息列表
     * @param dictID
     * @param dictType 字典类型
     * @param dictSQL
     * @param humanID
     * @return List<TreeNode>
     */
    public List<TreeNode> getDictTypes4StatParam(Integer dictID, String dictType, String dictSQL, int humanID) {
        // When dictType equals ds[74], dictSQL is an expression template: ExpressionUtils
        // evaluates it with humanID under key ds[1], and the result is run as the tree query.
        if (ds[74].equals(dictType)) { // 自定义sql获取字典数据，这是会有 humanID
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(ds[1], humanID);
            return makeTree(ExpressionUtils.eval(dictSQL, m));
        } else {
            // For any other dictType, dictSQL is ignored and dictID is formatted into the fixed
            // template ds[51].
            return makeTree(String.format(ds[51], dictID));
        }
    }

    /**
     * 获取table-render
     * @param tableID
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getTableRenders(int tableID) {
        // tableID binds the only placeholder of ds[50].
        return queryForList(ds[50], new Object[] { tableID });
    }

    /**
     * 获取页签列表
     * @param statID
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getStatPages(int statID) {
        // statID binds the only placeholder of ds[43].
        return queryForList(ds[43], new Object[] { statID });
    }

    /**
     * 执行快速统计
     * @param whereExpr
     * @param groupFields
     * @param aggrFields
     * @param exGroupFields
     * @param viewName
     * @return
     */
    public Map<String, Object> runQuickStat(String whereExpr, List<Map<String, Object>> groupFields, List<Map<String, Object>> aggrFields,
                                            List<Map<String, Object>> exGroupFields, String viewName) {
        // Both branches fill the same two keys: header rows under ds[39] and query rows under
        // ds[62].
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // groupNameList keeps the raw grouping names; groupExprList holds each name with its
        // optional order text and ds[67]; groupedNames holds the select expressions for the
        // dimensions.
        List<String> groupNameList = new ArrayList<String>(), groupExprList = new ArrayList<String>(),
                groupedNames = new ArrayList<String>();
        // 存储 name-alias
        Map<String, String> nameAliasMap = new HashMap<String, String>();

        // For each grouping descriptor the name, order and alias come from ds[17], ds[48] and
        // ds[8]; a null order adds an empty string.
        for (Map<String, Object> m : groupFields) {
            String groupName = (String) m.get(ds[17]);
            Object order = m.get(ds[48]);
            groupNameList.add(groupName);
            nameAliasMap.put(groupName, (String) m.get(ds[8]));// name-alias
            groupExprList.add(groupName + ' ' + (order == null ? "" : (String) order) + ds[67]);
        }
        String groupNameSQL = StringUtils.join(groupNameList, "");
        // grouping expr
        int length = groupFields.size();
        // The first grouping descriptor's ds[32] flag decides whether rollup is used, so
        // groupFields must be non-empty and that flag must be a non-null BigDecimal, or this
        // throws.
        Object rollu = groupFields.get(0).get(ds[32]);
        boolean rollupSupport = ((BigDecimal) rollu).intValue() == 1;
        List<String> forRollupNames = new ArrayList<String>(), eGroupBys = new ArrayList<String>();
        if (rollupSupport) {
            for (Map<String, Object> m : groupFields) {
                String name = (String) m.get(ds[17]);
                // length drops by one each pass, so with three grouping fields the formatted
                // numbers are 7, 3 and 1; only the first field gets ds[58], because only on the
                // first pass does length still equal the list size.
                groupedNames.add(String.format(ds[38], groupNameSQL, (int) Math.pow(2, length) - 1,
                        length == groupFields.size() ? ds[58] : ds[36],
                        name));
                Object object = m.get(ds[32]);
                // In the rollup branch each field's own ds[32] flag sends it either to
                // forRollupNames or to eGroupBys, the plain grouping list.
                boolean supportRollup = ((BigDecimal) object).intValue() == 1;
                if (supportRollup) {
                    forRollupNames.add(name);
                } else {
                    eGroupBys.add(name);
                }
                --length;
            }
        } else {
            // Without rollup, groupedNames becomes the very same list object as groupNameList, and
            // every field is grouped plainly.
            groupedNames = groupNameList;
            eGroupBys.addAll(groupNameList);
        }
        // 解析属性信息，考虑分组合并情况
        List<String> aggrFunExprList = new ArrayList<String>();
        // A null or empty exGroupFields gives the simple layout: one header row, one query and no
        // bind arguments.
        if (null == exGroupFields || exGroupFields.isEmpty()) { // 组扩展无数据
            List<String> aggrFieldNameList = new ArrayList<String>();
            Map<String, String> aggrNfn = new HashMap<String, String>();
            for (Map<String, Object> m : aggrFields) {
                String name = (String) m.get(ds[17]);
                String func = (String) m.get(ds[23]);
                BigDecimal precision = (BigDecimal) m.get(ds[13]);
                aggrFieldNameList.add(name);
                nameAliasMap.put(name, (String) m.get(ds[8]));
                aggrNfn.put(name, (String) m.get(ds[5]));
                // When func equals ds[45], ignoring case, the aggregate is wrapped with ds[9];
                // otherwise it is func followed by ds[59]. A precision, if present, and the field
                // name as alias follow.
                aggrFunExprList.add((ds[45].equalsIgnoreCase(func) ? ds[9] + name + ')' : func + ds[59] + name
                        + ')') + (precision == null ? "" : "" + precision) + ' ' + name);
            }
            // resultMap是返回的结果
            List<List<Map<String, Object>>> columnInfoList = new ArrayList<List<Map<String, Object>>>();
            List<Map<String, Object>> columnInfo = new ArrayList<Map<String, Object>>();
            // All header entries carry ds[24] (the upper-cased name), ds[44] (the alias) and
            // ds[25] (width 200); dimensions also get ds[76] set to true, and measures get ds[37]
            // from their ds[5] value.
            for (String name : groupNameList) { // 维度
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(ds[24], name.toUpperCase());
                map.put(ds[44], nameAliasMap.get(name));
                map.put(ds[76], Boolean.valueOf(true));
                map.put(ds[25], Integer.valueOf(200));
                columnInfo.add(map);
            }
            for (String name : aggrFieldNameList) { // 指标
                Map<String, Object> m = new HashMap<String, Object>();
                m.put(ds[24], name.toUpperCase());
                m.put(ds[44], nameAliasMap.get(name));
                m.put(ds[37], aggrNfn.get(name));
                m.put(ds[25], Integer.valueOf(200));
                columnInfo.add(m);
            }
            columnInfoList.add(columnInfo); // 本统计中固定为二维结构
            // 获取维度坐标轴上的属性值
            String sql = String.format(ds[31], StringUtils.join(groupedNames, ""), viewName,
                    StringUtils.isNotBlank(whereExpr) ? ds[75] + whereExpr
                            : "",
                    forRollupNames.isEmpty()
                            ? StringUtils.join(eGroupBys, "")
                            : ds[10] + StringUtils.join(forRollupNames, "") +
                            (!eGroupBys.isEmpty()
                                    ? ds[42] + StringUtils.join(eGroupBys,
                                    "") + "" : "")
                            + "", StringUtils.join(groupExprList, ""),
                    groupNameSQL, StringUtils.join(aggrFunExprList, ""));
            // Runs with no bind parameters.
            List<Map<String, Object>> resultList = queryForList(sql);
            resultMap.put(ds[39], columnInfoList);
            resultMap.put(ds[62], resultList);
        } else { // 组扩展
            // The extension branch returns two header rows: columnInfo for the top row and
            // columnInfo2 for the measure headers under each extension value.
            List<List<Map<String, Object>>> columnInfoList = new ArrayList<List<Map<String, Object>>>();
            List<Map<String, Object>> columnInfo = new ArrayList<Map<String, Object>>();
            columnInfoList.add(columnInfo);
            List<Map<String, Object>> columnInfo2 = new ArrayList<Map<String, Object>>();
            columnInfoList.add(columnInfo2);
            // extension expr
            List<Object> args = new ArrayList<Object>();
            // i starts at 1 and is pre-incremented, so aliases are ds[24] followed by 2, 3, 4 and
            // so on, unique across all extension and total columns.
            int i = 1;
            for (Map<String, Object> pm : exGroupFields) {
                String extensionGroupName = (String) pm.get(ds[17]);
                String extensionGroupOrder = (String) pm.get(ds[48]);
                // 属性扩展需要展现出所有的扩展字段值
                List<Map<String, Object>> extensionFieldVals = queryForList(String.format(ds[16], extensionGroupName,
                        viewName, StringUtils.isNotBlank(whereExpr) ? ds[75] + whereExpr : "",
                        extensionGroupName, extensionGroupOrder == null ? "" : extensionGroupOrder));
                // 添加统计维度对应的字段属性（只在首行开头添加一次）
                if (columnInfo.isEmpty()) {
                    for (String name : groupNameList) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put(ds[24], name.toUpperCase());
                        m.put(ds[44], nameAliasMap.get(name));
                        m.put(ds[18], 2);// rowspan
                        m.put(ds[76], Boolean.valueOf(true));
                        columnInfo.add(m);
                    }
                }

                for (Map<String, Object> m : extensionFieldVals) {
                    // 更新第一行标题 以及 后续取值
                    Map<String, Object> map = new HashMap<String, Object>();
                    Object val = m.get(extensionGroupName.toUpperCase());
                    // Each returned value becomes a top-row header, and a null value is labelled
                    // ds[54]; with more than one measure, ds[46] holds the measure count so the
                    // header spans them.
                    String columnName = val == null ? ds[54] : val.toString();
                    map.put(ds[44], columnName);
                    if (aggrFields.size() > 1) {
                        map.put(ds[46], aggrFields.size());
                    }
                    columnInfo.add(map);
                    // 添加指标表达式
                    for (Map<String, Object> it : aggrFields) {
                        String aggregateField = (String) it.get(ds[17]);
                        String aggType = (String) it.get(ds[23]);
                        // With two extension values and two measures this adds four aggregates
                        // aliased 2 to 5, four second-row headers and four entries in args.
                        String expr = String.format(ds[49], extensionGroupName, aggregateField);
                        BigDecimal precision = (BigDecimal) it.get(ds[13]);
                        String aliaII = ds[24] + (++i);
                        aggrFunExprList.add((ds[45].equalsIgnoreCase(aggType) ? ds[9] + expr + ')'
                                : aggType + '(' + expr + ')') + (precision == null ? "" : "" + precision) + ds[66] + aliaII + '"');
                        // 更新第二行
                        Map<String, Object> ser = new HashMap<String, Object>();
                        ser.put(ds[24], aliaII);
                        ser.put(ds[44], it.get(ds[8]));
                        ser.put(ds[37], it.get(ds[5]));
                        columnInfo2.add(ser);
                        args.add(val);
                    }
                }
                // 首行扩展合计字段
                if (((BigDecimal) pm.get(ds[40])).intValue() == 1) { // 包括合计字段
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(ds[44], ds[63]);
                    if (aggrFields.size() > 1) {
                        map.put(ds[46], aggrFields.size());
                    }
                    columnInfo.add(map);
                    // 添加合计字段
                    for (Map<String, Object> mn : aggrFields) {
                        String aggregateField = (String) mn.get(ds[17]);
                        String aggType = (String) mn.get(ds[23]);
                        BigDecimal precision = (BigDecimal) mn.get(ds[13]);
                        String aliI = ds[24] + (++i);
                        aggrFunExprList.add((ds[45].equalsIgnoreCase(aggType) ? ds[9] + aggregateField + ')'
                                : aggType + '(' + aggregateField + ')') + (precision == null ? "" : "" + precision) + ds[66] + aliI + '"');
                        Map<String, Object> newCM = new HashMap<String, Object>();
                        newCM.put(ds[24], aliI);
                        newCM.put(ds[44], mn.get(ds[8]));
                        newCM.put(ds[37], mn.get(ds[5]));
                        columnInfo2.add(newCM);
                    }
                }
            }
            // 获取维度坐标轴上的属性值
            String sql = String.format(ds[0], StringUtils.join(groupedNames, ""), viewName,
                    StringUtils.isNotBlank(whereExpr) ? ds[75] + whereExpr
                            : "",
                    forRollupNames.isEmpty()
                            ? StringUtils.join(eGroupBys, "")
                            : ds[10] + StringUtils.join(forRollupNames, "") +
                            (!eGroupBys.isEmpty()
                                    ? ds[42] + StringUtils.join(eGroupBys,
                                    "") + "" : "")
                            + "", StringUtils.join(groupExprList, ""),
                    groupNameSQL, StringUtils.join(aggrFunExprList, ""));
            List<Map<String, Object>> resultList = queryForList(sql, args.toArray());
            resultMap.put(ds[39], columnInfoList);
            resultMap.put(ds[62], resultList);
        }
        return resultMap;
    }

    /**
     * 获取带有表名前缀的统计参数字符串
     * @param statID 统计ID
     * @param parameters 统计参数
     * @return 带有表名前缀的统计参数字符串
     */
    public String getStatParametersSQL(int statID, String parameters) {
        // Blank input is returned as it is, so null stays null.
        if (StringUtils.isBlank(parameters)) {
            return parameters;
        }
        String[] pm = parameters.split("");
        List<String> sb = new ArrayList<String>();
        // 参数
        for (String string : pm) {
            String code = string.split("")[0];
            String val = null;
            try {
                String tableName = queryForObject(ds[70], new Object[] { statID, code, statID, statID,
                        code, statID }, String.class);
                // 获取动态参数对应的参数值
                CallableStatementCallback<String> callb = new CallableStatementCallback<String>() {
                    @Override
                    public String doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                        cs.registerOutParameter(ds[14], OracleTypes.VARCHAR);
                        cs.executeUpdate();
                        return cs.getString(ds[14]);
                    }
                };
                val = execute(ds[30], callb);
            } catch (Exception e) {
                Log.error(e);
            }
            // A code is kept only when its value is non-blank and does not equal ds[14], ignoring
            // case; the entry is the code followed directly by the value.
            if (StringUtils.isNotBlank(val) && !ds[14].equalsIgnoreCase(val)) {
                sb.add(code + val);
            }
        }
        // Entries are joined with ds[73], the separator runStat splits params on; when none are
        // kept, null is returned instead of an empty string.
        if (!sb.isEmpty()) {
            return StringUtils.join(sb, ds[73]);
        } else {
            return null;
        }
    }

    /**
     * Reads the chart row, the dataset table name and two extended field lists, then formats
     * ds[52] with the x field plus the extended y fields, the table, an optional ds[75] filter,
     * the x field and the extended attribute fields; parameters is inserted as raw text.
     */
    public List<Map<String, Object>> getQuickStatChartData(int statID, int chartID, String parameters) {
        String rse;
        // 图表基本属性
        Map<String, Object> base = queryForMap(ds[71], new Object[] { statID, chartID });
        // The x and y field names come from keys ds[65] and ds[29] and are the lookup keys for the
        // two extended field queries.
        String xfn = (String) base.get(ds[65]);
        String yfn = (String) base.get(ds[29]);
        // 数据集的表名
        String tn = queryForObject(ds[22], new Object[] { statID }, String.class);
        // 数据集的扩展Y字段
        String extendYFields = queryForObject(ds[41],
                new Object[] { statID, yfn }, String.class);
        // 数据集的扩展属性字段
        String extendAttributeFields = queryForObject(ds[15],
                new Object[] { statID, xfn }, String.class);
        rse = String.format(ds[52], xfn + ',' + extendYFields, tn,
                StringUtils.isNotBlank(parameters) ? ds[75] + parameters : "", xfn, extendAttributeFields);
        return queryForList(rse);
    }

    /**
     * 获取报表树
     * @param statID
     * @return List<TreeNode>
     */
    public List<TreeNode> getStatReportList(Integer statID) {
        // statID is formatted into ds[27] as a template rather than bound.
        return makeTree(String.format(ds[27], statID));
    }

    /**
     * 根据图形ID获取y轴属性列表
     * @param chartID
     * @return list
     */
    public List<Map<String, Object>> getChartYFields(Integer chartID) {
        return queryForList(ds[78], new Object[] { chartID });
    }

    /**
     * 获取统计返回数据分页信息和表格
     * @param humanID
     * @param datasetID
     * @param page
     * @param rows
     * @return Map
     */
    public Map<String, Object> getStatPaginationDatas(int humanID, int datasetID, int page, int rows) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<Map<String, Object>> dataRows = new ArrayList<Map<String, Object>>();
        // Loads the dataset's Table entry; only pagination type 1 returns rows, and any other type
        // returns total 0 and an empty list.
        Table tableDetail = select(ds[2], ds[79], Table.class, datasetID);
        if (ValueUtils.getInt(tableDetail.getPaginationType()) == 1) { // 多页(先统计分页)
            // page -1 fetches every row, and the total is the size of the returned list.
            if (page == -1) { // 当前页为-1时，取得全部数据，不分页
                dataRows = queryForList(
                        String.format(ds[28], tableDetail.getTableName(),
                                humanID));
                resultMap.put(ds[60], dataRows.size());
            } else {
                // The count query formats ds[12] with ds[35]; the same template with an empty
                // first argument becomes the inner query inside ds[80], with bounds rows*page and
                // rows*(page-1); page 3 of 20 rows gives 60 and 40.
                int total = queryForObject(String.format(ds[12], ds[35],
                        tableDetail.getTableName(), humanID),
                        Integer.class);
                dataRows = queryForList(String.format(ds[80],
                        String.format(ds[12], "",
                                tableDetail.getTableName(), humanID),
                        rows * page, rows * (page - 1)));
                resultMap.put(ds[60], total);
            }
            resultMap.put(ds[62], dataRows);
        } else {
            resultMap.put(ds[60], 0);
            resultMap.put(ds[62], dataRows);
        }
        return resultMap;
    }

    /**
     * 获取属性的表达式
     * @param chartID
     * @param chartTypeID
     * @param attrGroupID
     * @param yFieldID
     * @return String
     */

    public String getAttrExpr(Integer chartID, int chartTypeID, int attrGroupID, int yFieldID) {
        // Binds chartID, yFieldID, attrGroupID three times, then chartTypeID; a null result
        // becomes an empty string.
        String aex = queryForObject(ds[82],
                new Object[] { chartID, yFieldID, attrGroupID, attrGroupID, attrGroupID, chartTypeID }, String.class);
        return aex == null ? "" : aex;
    }

    /**
     * 导出统计结果到目标数据源
     * @param ds 目标数据源
     * @param statID
     * @param humanID
     * @return boolean
     */
    public boolean exportResultToMdb(DataSource ds, int statID, int humanID) {
        // The parameter ds hides the static table, so the table is named as StatDao.ds here; the
        // table names come from ds[72].
        List<String> tableNames = query(StatDao.ds[72], new Object[] { statID },
                new SingleColumnRowMapper<String>(String.class));
        for (String tableName : tableNames) {
            // Each table's rows for humanID are read from this DAO's data source and saved to the
            // target; the first failure returns false at once, leaving earlier tables already
            // saved, and an empty name list returns true.
            if (!SqlUtils.saveList(queryForList(StatDao.ds[33] + tableName + StatDao.ds[11] + humanID),
                    tableName, null, getDataSource(), ds, true, null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 把统计结果游标转成按表分组的数据：每行第一列的值为所属表（数据集）的标识
     * @param rs 统计结果游标
     * @return Map<String,List<Map<String,Object>>>
     * @throws SQLException
     */
    private static Map<String, List<Map<String, Object>>> resultSetToTableList(ResultSet rs) throws SQLException {
        // The first column's value, in string form, is the group key (a null value becomes
        // "null"); each row map holds every column by label, the key column included, and HashMap
        // keeps no table order.
        Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
        ResultSetMetaData metaData = rs.getMetaData();
        while (rs.next()) {
            String tableKey = String.valueOf(rs.getObject(1));
            List<Map<String, Object>> rows = tables.get(tableKey);
            if (rows == null) {
                rows = new ArrayList<Map<String, Object>>();
                tables.put(tableKey, rows);
            }
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                row.put(metaData.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
        // The cursor is closed only when the loop ends normally; an SQLException raised earlier
        // leaves it open.
        rs.close();
        return tables;
    }

    /**
     * Gives package-level access to the lobHandler field this DAO inherits.
     */
    static LobHandler lobHandlerOf(StatDao dao) {
        return dao.lobHandler;
    }

    /**
     * Positional table of SQL fragments and keys that every method indexes; it is assigned once,
     * at the end of the static block.
     */
    private final static String[] ds;
    // 解码字符串常量表
    static {
        // 83 slots, which covers the highest index used, ds[82].
        String[] decoded = new String[83];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first chunk length is the constant 'z'; each later length is the character just
        // after the previous chunk.
        char chunkLength = 'z';
        int pos = -1;
        int key = 8;
        boolean firstPart = true;
        while (true) {
            // ++pos is evaluated first, so both ends of the substring use the incremented
            // position.
            String chunk = encoded.substring(++pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each
                // character is XORed with key ^ mask.
                switch (j % 7) {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 105;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Each result is interned and stored in the next slot.
            decoded[count++] = new String(chars).intern();
            // pos moves past the chunk; if it is still inside the text, the character there gives
            // the next chunk length.
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (!firstPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0113';
            pos = -1;
            key = 120;
            firstPart = false;
        }
        ds = decoded;
    }

}
