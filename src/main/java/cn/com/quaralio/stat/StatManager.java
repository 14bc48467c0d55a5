/*
 * Coordinates statistics queries: StatDao runs them and ChartDao supplies chart metadata. Query
 * results, which are lists of column maps, are reshaped by toTable into tables whose first row
 * holds the column names. runStat does this per dataset, and getChartsInfo pairs each chart of a
 * dataset with that same table. Quick statistics and parameter SQL pass straight through to
 * StatDao.
 */
package cn.com.quaralio.stat;

import cn.com.quaralio.chart.ChartDao;
import cn.com.quaralio.common.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 统计：执行统计、快速统计和统计图形数据
 */
@Component
public class StatManager {

    @Autowired
    private StatDao statDao;

    @Autowired
    private ChartDao chartDao;

    private static String[] flags;

    public static String[] getFlags() {
        return flags;
    }

    /**
     * 获取统计输入项
     * @param statID 统计ID
     * @param humanID 用户ID
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getStatParam(Integer statID, Integer humanID) {
        return statDao.getStatParam(statID, humanID);
    }

    /**
     * 获取带有表名前缀的统计参数字符串
     * @param statID 统计ID
     * @param parameters 统计参数
     * @return String
     */
    public String getStatParametersSQL(Integer statID, String parameters) {
        return statDao.getStatParametersSQL(statID, parameters);
    }

    /**
     * 执行统计
     * @param statID 统计ID
     * @param parameters 统计参数
     * @param humanID 用户ID
     * @return 按数据集存放的统计结果表格（见toTable）
     */
    public Map<String, List<List<?>>> runStat(Integer statID, String parameters, Integer humanID) {
        Map<String, List<List<?>>> result = new HashMap<String, List<List<?>>>();
        Map<String, List<Map<String, Object>>> tables = statDao.runStat(humanID, statID, parameters);
        // A null result from StatDao gives an empty map rather than null.
        if (tables != null) {
            for (Map.Entry<String, List<Map<String, Object>>> table : tables.entrySet()) {
                result.put(table.getKey(), toTable(table.getValue()));
            }
        }
        return result;
    }

    /**
     * 快速统计的图形数据
     * @param statID 统计ID
     * @param chartID 图形ID
     * @param parameters 带表名前缀的统计参数
     * @return 表格（见toTable）
     */
    public List<List<?>> getQuickStatChartData(Integer statID, Integer chartID, String parameters) {
        return toTable(statDao.getQuickStatChartData(statID, chartID, parameters));
    }

    /**
     * 数据集下各图形的信息和数据
     * @param statID 统计ID
     * @param datasetID 数据集ID
     * @param data 数据集的统计结果表格
     * @return List<Map<String,Object>>
     */
    public List<Map<String, Object>> getChartsInfo(Integer statID, Integer datasetID, List<List<?>> data) {
        List<Map<String, Object>> charts = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> chart : statDao.getChartsBasicInfo(statID, datasetID)) {
            // Every chart of the dataset gets the same data table object.
            charts.add(getChartInfo(ValueUtils.getInt(chart, "chartID"), data));
        }
        return charts;
    }

    /**
     * 图形的信息和数据
     * @param chartID 图形ID
     * @param data 统计结果表格
     * @return info：图形基本信息，yFields：Y轴字段，data：数据
     */
    public Map<String, Object> getChartInfo(Integer chartID, List<List<?>> data) {
        Map<String, Object> chart = new HashMap<String, Object>();
        chart.put("info", chartDao.getChartBasicInfo(chartID));
        chart.put("yFields", statDao.getChartYFields(chartID));
        chart.put("data", data);
        return chart;
    }

    /**
     * 执行快速统计
     */
    public Map<String, Object> runQuickStat(String whereExpr, List<Map<String, Object>> groupFields, List<Map<String, Object>> aggrFields,
                                            List<Map<String, Object>> exGroupFields, String viewName) {
        return statDao.runQuickStat(whereExpr, groupFields, aggrFields, exGroupFields, viewName);
    }

    /**
     * 把查询结果转成表格：第一行为列名，其后每行为各列的值
     */
    private static List<List<?>> toTable(List<Map<String, Object>> rows) {
        // Returns an empty table with no header row when there are no rows.
        List<List<?>> table = new ArrayList<List<?>>();
        if (rows == null || rows.isEmpty()) {
            return table;
        }
        // Column order comes from the first row's key order. Keys missing in later rows give null,
        // and extra keys are dropped.
        List<String> columns = new ArrayList<String>(rows.get(0).keySet());
        table.add(columns);
        for (Map<String, Object> row : rows) {
            List<Object> values = new ArrayList<Object>();
            for (String column : columns) {
                values.add(row.get(column));
            }
            // For example, rows {a=1,b=2} and {a=3,b=4} give [[a,b],[1,2],[3,4]].
            table.add(values);
        }
        return table;
    }
}
