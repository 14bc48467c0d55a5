package cn.com.quaralio.admin.gis;
import cn.com.quaralio.admin.gis.bean.AppLegend;
import cn.com.quaralio.admin.gis.bean.AppWidget;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;

/**
 * FileName   : GisAdminDao.java
 * Description: GIS配置管理的数据访问操作类
 */
@Component
public class GisAdminDao extends CommonDao {

    /**
     * 保存查询图斑范围
     */
    public void addOrDelQuerySpatialZone(String configID, String queryID, String zoneID, String type, Integer dispOrder) {
        if (c[34].equals(type)) {
            update(c[58],
                    new Object[]{queryID, zoneID, 0, dispOrder});
        } else if (c[189].equals(type)) {
            update(c[38],
                    new Object[]{queryID, zoneID});
        }
    }

    /**
     * 保存行政代码图斑
     */
    public void saveQueryCantonZone(String queryID, String zoneID) {
        int cnt = (Integer) queryForObject(c[3],
                new Object[]{queryID}, Integer.class);
        if (cnt == 1) {
            update(c[31], new Object[]{zoneID, queryID});
        } else if (cnt == 0) {
            update(c[41], new Object[]{queryID, zoneID});
        }
    }

    /**
     * 查询行政代码图斑
     */
    public String getQueryCantonZone(String queryID) {
        return query(c[202], new Object[]{queryID},
                rs -> {
                    String ret = "";
                    while (rs.next()) {
                        ret = rs.getString(c[18]);
                    }
                    return ret;
                });
    }

    public List<TreeNode> getAppLayerList4Advance(String themeID, String primaryValue
            , String table, String primaryKey, String layerField) {
        return makeTree(String.format(
                c[93],
                layerField, table, primaryKey, primaryValue, themeID));
    }

    public void getZoneNaviForm(String uuid, Map<String, String> map) {
        query(c[159], new Object[]{uuid}, rs -> {
            while (rs.next()) {
                map.put(c[119], rs.getString(c[188]));
            }
            return null;
        });
    }

    public void getZoomSliderForm(String uuid, Map<String, String> map) {
        query(c[100], new Object[]{uuid}, rs -> {
            while (rs.next()) {
                map.put(c[163], rs.getString(c[163]));
                map.put(c[23], rs.getString(c[23]));
            }
            return null;
        });
    }


    public AppLegend getLegendForm(String uuid) {
        List<AppLegend> legends =
                query(c[185],
                        new Object[]{uuid},
                        new BeanPropertyRowMapper<AppLegend>(AppLegend.class));

        return legends.get(0);
    }


    /**
     * 查询统计图斑
     */
    public String getStatCantonZone(String statID) {
        return query(c[208], new Object[]{statID},
                rs -> {
                    String ret = "";
                    while (rs.next()) {
                        ret = rs.getString(c[10]);
                    }
                    return ret;
                });
    }

    public List<Map<String, Object>> getAppLayerList(String configID, String themeID) {
        return queryForList(c[176], new Object[]{configID, themeID});
    }

    public List<Map<String, Object>> getOverviewMapLayerList(String uuid) {
        return queryForList(c[87], new Object[]{uuid});
    }


    public List<TreeNode> getAppMapToc(String configID, String themeID) {
        return makeTree(String.format(c[121], configID, themeID));
    }

    public List<Map<String, Object>> getAppMenuListForJSON(String configID) {
        return queryForList(c[55],
                new Object[]{configID});
    }

    public List<Map<String, Object>> getAppButtonListForJSON(String configID) {
        return queryForList(c[129],
                new Object[]{configID});
    }

    public List<Map<String, Object>> getAppWidgetListForJSON(String configID) {
        return queryForList(c[50],
                new Object[]{configID});
    }

    public List<Map<String, Object>> getLayerSwitcherForJSON(String configID, String uuid, int type) {
        return queryForList(c[47]
                        + (type == 1 ? c[24] :
                        c[195]) + c[164],
                new Object[]{configID, uuid});
    }

    public List<Map<String, Object>> getQueryDetailForJSON(String configID, int queryType, String widgetID) {
        return queryForList(c[126], new Object[]{queryType, configID, widgetID});
    }

    public List<Map<String, Object>> getQuerySpatialZoneForJSON(String configID, String widgetID) {
        return queryForList(c[75], new Object[]{configID, widgetID});
    }

    public List<KeyValue> getServerIDs() {
        return query(c[63],
                new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
    }


    public AppWidget getMenuToolForm(String uuid) {
        List<AppWidget> appTools =
                query(c[141],
                        new Object[]{uuid},
                        new BeanPropertyRowMapper<AppWidget>(AppWidget.class));

        return appTools.get(0);
    }


    public AppWidget addMenuToolGroup(String configID, Integer type, Integer parentID, String uuid) {
        update(String.format(c[125],
                type == 5 ? c[60] : c[181]),
                new Object[]{configID, uuid, type, parentID});

        List<AppWidget> program = query(c[22],
                new Object[]{configID, uuid},
                new BeanPropertyRowMapper<AppWidget>(AppWidget.class));
        return program.get(0);
    }


    public void addMenuTool(String configID, Integer type, String parentID, Object[] uuids, String[] widgetIDs,
                            String[] widgetNames, String[] pointSymbolsAry, String[] lineSymbolsAry,
                            String[] polygonSymbolsAry, String[] bufferSymbolsAry, String[] selectedSymbolsAry) {
        batchUpdate(c[170], new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, configID);
                ps.setString(2, (String) uuids[i]);
                ps.setString(3, widgetIDs[i]);
                ps.setString(4, widgetNames[i]);
                ps.setInt(5, type);
                ps.setString(6, parentID);
                ps.setString(7, pointSymbolsAry[i]);
                ps.setString(8, lineSymbolsAry[i]);
                ps.setString(9, polygonSymbolsAry[i]);
                ps.setString(10, bufferSymbolsAry[i]);
                ps.setString(11, selectedSymbolsAry[i]);
            }

            @Override
            public int getBatchSize() {
                return widgetIDs.length;
            }
        });
    }


    public AppWidget addMenuToolSep(String configID, Integer type, String parentID, String uuid) {
        update(c[65],
                new Object[]{configID, uuid, type, parentID});

        List<AppWidget> program = query(c[22],
                new Object[]{configID, uuid},
                new BeanPropertyRowMapper<AppWidget>(AppWidget.class));

        return program.get(0);
    }

    public void deleteMenuTool(String uuid) {
        StringBuffer deleteSql = new StringBuffer(c[86]);
        deleteSql.append(c[32]);
        deleteSql.append(c[154]);
        deleteSql.append(c[94]);
        deleteSql.append(c[146]);

        update(deleteSql.toString(), new Object[]{uuid, uuid, uuid});
    }

    public void deleteApplayer(String configID, String[] arrLayerIDs) {
        batchUpdate(c[2], new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, configID);
                ps.setString(2, arrLayerIDs[i]);
            }

            @Override
            public int getBatchSize() {
                return arrLayerIDs.length;
            }
        });
    }

    public void updateAppLayer(String configID, String field, String[] arrLayerIDs, int checked) {
        batchUpdate(String.format(c[139], field), new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, checked);
                ps.setString(2, configID);
                ps.setString(3, arrLayerIDs[i]);
            }

            @Override
            public int getBatchSize() {
                return arrLayerIDs.length;
            }
        });
    }

    public String getSpatialReference(String configID) {
        return (String) queryForObject(c[132],
                new String[]{configID, configID},
                String.class);
    }

    public List<Map<String, Object>> getFieldGrid4Query(String themeID, String configID, String queryID) {
        String sqlTmp = c[187];
        Log.debug(sqlTmp);
        Log.debug(c[196] + themeID + c[16] + queryID + c[9] + configID);

        return queryForList(sqlTmp, new Object[]{themeID, themeID, configID, queryID});
    }

    public void saveQueryFieldInfo(String queryID, String layerID, String[] arrFieldIDs) {
        batchUpdate(c[85], new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, queryID);
                ps.setString(2, layerID);
                ps.setString(3, arrFieldIDs[i]);
            }

            @Override
            public int getBatchSize() {
                return arrFieldIDs.length;
            }
        });
    }

    public void deleteQueryFieldInfo(String queryID, String layerID, String[] arrFieldIDs) {
        batchUpdate(c[69], new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, queryID);
                ps.setString(2, layerID);
                ps.setString(3, arrFieldIDs[i]);
            }

            @Override
            public int getBatchSize() {
                return arrFieldIDs.length;
            }
        });
    }

    public void updateQueryFieldInfo(String queryID, String layerID, String field, String[] arrFieldIDs,
                                     Integer checked) {
        batchUpdate(String.format(c[144], field), new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, checked);
                ps.setString(2, queryID);
                ps.setString(3, layerID);
                ps.setString(4, arrFieldIDs[i]);
            }

            @Override
            public int getBatchSize() {
                return arrFieldIDs.length;
            }
        });
    }

    public void deleteQueryDetailField(String configID, String[] arrLayerIDs) {
        batchUpdate(c[62], new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, configID);
                ps.setString(2, arrLayerIDs[i]);
            }

            @Override
            public int getBatchSize() {
                return arrLayerIDs.length;
            }
        });
    }

    public void deleteQueryDetailField(String configID) {
        update(c[42], new Object[]{configID, configID});
    }

    public Integer getLayerIsExists(String configID, String layerID) {
        return (Integer) queryForObject(c[4],
                Integer.class, new Object[]{configID, layerID, layerID});
    }


    public void deleteQueryDetail4Search(String queryID, String layerID) {
        update(c[57],
                new Object[]{queryID, layerID});
    }

    /**
     * 返回树列表：地图打印
     */
    public List<TreeNode> getMapreportList() {
        return makeTree(c[193]);
    }

    public void deleteMapreport(String reportID) {
        Object[] params = new Object[]{reportID, reportID};
        update(c[84], params);
    }

    public List<Map<String, Object>> getReportParams(Integer reportID) {
        return queryForList(c[138], new Object[]{reportID});
    }

    public List<Map<String, Object>> getAllTable4Mapreport(Integer bizID) {
        return queryForList(c[82], new Object[]{bizID});
    }

    /**
     * 获取一个表的所有字段：地图打印
     */
    public List<KeyValue> getAllField4Mapreport(Integer tableID) {
        return query(c[153], new Object[]{tableID}, new BeanPropertyRowMapper<>(KeyValue.class));
    }

    /**
     * 返回树列表：地图打印2
     */
    public List<TreeNode> getMapreportList4Advance(String uuid) {
        Log.debug(String.format(c[179], uuid));
        return makeTree(String.format(c[179], uuid));
    }

    /**
     * 修改默认打印
     */
    public void updatePrintCheckedInfo(String reportID) {
        update(c[171], new Object[]{reportID});
    }

    public List<TreeNode> getLayerForSelect(String themeID) {
        return makeTree(String.format(c[29], themeID), null, c[40]);
    }

    public void addThemeLayers(String[] layerDispNames, String[] layerIDs, Integer itemType, String parentID,
                               String themeID) {
        batchUpdate(c[174], new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, themeID);
                ps.setString(2, layerIDs[i]);
                ps.setString(3, layerDispNames[i]);
                ps.setInt(4, itemType);
                ps.setString(5, parentID);
            }

            @Override
            public int getBatchSize() {
                return layerIDs.length;
            }
        });
    }


    public List<TreeNode> getWidgetItemList(String type, String field) {
        Log.debug(String.format(c[143], type, field));
        return makeTree(String.format(c[143], type, field),
                new String[]{c[96], c[15],
                        c[118], c[6], c[167],
                        c[157], c[44]});
    }


    public List<Map<String, Object>> getAppIdentifyLayers(String configID) {
        return queryForList(c[73], new Object[]{configID, configID});
    }

    public String getEditableLayers(String configID) {
        return (String) queryForObject(c[36], new Object[]{configID}, String.class);
    }

    public String getWorkLayers() {
        String workLayers = "";
        try {
            workLayers = (String) queryForObject(c[184], new Object[]{}, String.class);
        } catch (Exception e) {
            Log.error(e);
        }
        return workLayers;
    }

    public void saveSpatialZoneTypes(String table, String field, String pID,
                                     String types) {

        update(String.format(c[14], table, field),
                new Object[]{types, pID});
    }


    private void clearLayers(String configID, Set<String> layerIds) {
        List<String> allLayerIds = queryForList(c[166], String.class, new Object[]{configID});
        Collection<String> disabledLayers = CollectionUtils.subtract(allLayerIds, layerIds);
        if (!disabledLayers.isEmpty()) {
            String deleteSql = c[59];
            // 清除已不再配置的图层的关联数据
            for (String layerID : disabledLayers) {
                update(String.format(deleteSql, c[20], c[198]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[20], c[158]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[20], c[52]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[20], c[91]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[0], c[142]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[0], c[199]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[105], c[206]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[83], c[206]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[12], c[206]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[46], c[142]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[46], c[199]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[26], c[205]), new Object[]{layerID, layerID});
                update(String.format(deleteSql, c[26], c[173]), new Object[]{layerID, layerID});
                update(c[76], new Object[]{layerID});
            }
            update(c[140]);
            update(c[135]);
            update(c[120]);
            update(c[48]);
            update(c[51]);
        }
    }

    public int checkAllIdentify(String layerId, int checked) {
        return update(c[186], new Object[]{checked, layerId});
    }

    private static int b;
    private static final String[] c;

    public static void c(int b) {
        GisAdminDao.b = b;
    }

    public static int k() {
        return b;
    }

    public static int l() {
        return k() == 0 ? 95 : 0;
    }

    private static DataAccessException b(DataAccessException e) {
        return e;
    }

}
