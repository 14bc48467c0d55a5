package cn.com.quaralio.admin.gis;

import cn.com.quaralio.admin.gis.bean.AppConfig;
import cn.com.quaralio.admin.gis.bean.AppLayerSwitcher;
import cn.com.quaralio.admin.gis.bean.AppMap;
import cn.com.quaralio.admin.gis.bean.AppMultiWindow;
import cn.com.quaralio.admin.gis.bean.AppWidget;
import cn.com.quaralio.admin.gis.bean.Field;
import cn.com.quaralio.admin.gis.bean.Host;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class GisAdminDao extends CommonDao {

	public List<Host> getGisHosts() {
		String sql = c[27];
		BeanPropertyRowMapper<Host> rowMapper = new BeanPropertyRowMapper<Host>(Host.class);
		return super.query(sql, rowMapper);
	}

	public int deleteService(String serviceId) {
		update(c[201], new Object[] {serviceId});
		update(c[136]);
		update(c[200]);
		return 1;
	}

	@Transactional(rollbackFor = { Exception.class })
	public ResultInfo synLayerAndFields(Map<String, Object> params) {
		int i = l();
		String sql;
		Object[] args;
		String layerGroupId = (String) params.get(c[39]);
		List<Map<String, Object>> layers = (List<Map<String, Object>>) params.get(c[206]);
		Set<String> layerNames = new HashSet<String>();
		Iterator<Map<String, Object>> iterator = layers.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = iterator.next();
			String serverLayerName = (String) map.get(c[71]);
			String layerID = (String) map.get(c[7]);
			boolean updated = false;
			try {
				if (StringUtils.isNotBlank(layerID)) {
					update(c[117],
						   new Object[] {map.get(c[161]), map.get(c[8]), map.get(c[165]), layerID});
					synLayerFields(layerID, (List<Map<String, Object>>) map.get(c[177]));
					updated = i != 0;
				}
			} catch (DataAccessException e) {
				throw b(e);
			}
			// a layer without an id is inserted under a new one
			if (!updated) {
				layerID = cn.com.quaralio.util.StringUtils.makeUUID();
				int iDispOrder = getAvaiableID(c[13], c[61], true);
				sql = c[194];
				args = new Object[] {
						layerID,
						layerGroupId,
						serverLayerName,
						map.get(c[165]),
						map.get(c[178]),
						map.get(c[161]),
						map.get(c[8]),
						iDispOrder};
				update(sql, args);
				insertLayerFields(layerID, (List<Map<String, Object>>) map.get(c[177]));
			}
			layerNames.add(layerID);
			if (i == 0)
				break;
		}
		clearLayers(layerGroupId, layerNames);
		return new ResultInfo(0);
	}

	private void synLayerFields(final String layerID, final List<Map<String, Object>> fl) {
		int i = l();
		if (!fl.isEmpty()) {
			Iterator iterator = fl.iterator();
			List<String> fns = new ArrayList<String>();
			while (iterator.hasNext()) {
				Map<String, Object> field = (Map<String, Object>) iterator.next();
				fns.add((String) field.get(c[127]));
				if (i == 0)
					break;
			}
			String fnstr = cn.com.quaralio.util.StringUtils.listToString(fns, c[72]);
			update(c[123] + layerID + c[53]
					+ fnstr.substring(0, fnstr.length() - 1) + ')');
		}
		BatchPreparedStatementSetter pss = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				Map<String, Object> map = fl.get(i);
				ps.setObject(1, map.get(c[127]));
				ps.setObject(2, layerID);
				ps.setObject(3, map.get(c[127]));
				ps.setObject(4, map.get(c[127]));
				ps.setObject(5, map.get(c[76]));
				ps.setObject(6, map.get(c[76]));
				ps.setObject(7, map.get(c[76]));
				ps.setObject(8, map.get(c[126]));
				ps.setObject(9, map.get(c[8]));
				ps.setObject(10, map.get(c[14]));
				ps.setObject(11, map.get(c[63]));
			}

			public int getBatchSize() {
				return fl.size();
			}
		};
		batchUpdate(c[190], pss);
	}

	private void insertLayerFields(final String layerID, final List<Map<String, Object>> fl) {
		BatchPreparedStatementSetter pss = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				Map<String, Object> map = fl.get(i);
				ps.setObject(1, layerID);
				ps.setObject(2, map.get(c[76]));
				ps.setObject(3, map.get(c[126]));
				ps.setObject(4, map.get(c[8]));
				ps.setObject(5, map.get(c[127]));
				ps.setObject(6, map.get(c[127]));
				ps.setObject(7, map.get(c[76]));
				ps.setObject(8, map.get(c[63]));
				ps.setObject(9, cn.com.quaralio.util.StringUtils.makeUUID());
			}

			public int getBatchSize() {
				return fl.size();
			}
		};
		batchUpdate(c[151], pss);
	}

	public List<Field> getFields(String layerId) {
		String sql = c[33];
		BeanPropertyRowMapper<Field> rpm = new BeanPropertyRowMapper<Field>(Field.class);
		return super.query(sql, new Object[] {layerId}, rpm);
	}

	/******************************************************************/
	/*************************** 架构管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getSchemaList() {
		return makeTree(c[152], new String[] {c[156]});
	}
	
	public AppConfig addSchemaOrGroup(String id, String pID, String type) {
		List<String> paramsList = new ArrayList<String>();
		StringBuilder sql = new StringBuilder(c[86]);
		sql.append(c[197]);
		sql.append(c[81].equals(type) ? c[203] : c[92]);
		sql.append(c[204]).append(c[81].equals(type) ? "1" : "0").append(c[99]);
		paramsList.add(id);
		paramsList.add(pID);
		sql.append(c[146]);
		this.update(sql.toString(), paramsList.toArray());

		sql.setLength(0);
		sql.append(c[79]);
		BeanPropertyRowMapper<AppConfig> rowMapper = new BeanPropertyRowMapper<AppConfig>(AppConfig.class);
		return super.query(sql.toString(), new Object[] {id}, rowMapper).get(0);
	}

	public void deleteSchemaOrGroup(String id, String type) {
		Object[] waitDeleteIDs = null;
		StringBuilder sql = new StringBuilder(c[86]);
		if (c[81].equals(type)) {
			sql.append(c[110]);
			sql.append(c[207]);
			sql.append(c[172]);
			sql.append(c[169]);
			sql.append(c[54]);
			sql.append(c[97]);
			sql.append(c[19]);
			waitDeleteIDs = new Object[] {id, id, id, id, id, id, id};
		} else if (c[40].equals(type)) {
			sql.append(c[149]);
			sql.append(c[11]);
			sql.append(c[35]);
			sql.append(c[56]);
			sql.append(c[77]);
			sql.append(c[89]);
			sql.append(c[25]);
			waitDeleteIDs = new Object[] {id, id, id, id, id, id, id, id};
		}
		sql.append(c[146]);
		Log.debug(sql.toString());
		this.update(sql.toString(), waitDeleteIDs);
	}

	public AppConfig getAppConfigInfo(String id) {
		String sql = c[79];
		BeanPropertyRowMapper<AppConfig> rpm = new BeanPropertyRowMapper<AppConfig>(AppConfig.class);
		return super.query(sql, new Object[] {id}, rpm).get(0);
	}

	public List<TreeNode> getMaps4Schema() {
		String sql = c[115];
		return makeTree(sql);
	}

	public AppMap getMapForm4Schema(String configID) {
		String sql = c[101];
		BeanPropertyRowMapper<AppMap> rpm = new BeanPropertyRowMapper<AppMap>(AppMap.class);
		return super.query(sql, new Object[] {configID}, rpm).get(0);
	}

	public void saveAppMapInfo(AppMap appMap) {
		String sql = c[108];
		Object[] paramValues = new Object[] {
				appMap.getThemeID(),
				appMap.getZoomLevelTypeID(),
				appMap.getInitialExtent(),
				appMap.getFullExtent(),
				appMap.getConfigID()};
		this.update(sql, paramValues);
	}

	public List<Map<String, Object>> getAppLayerGrid(String themeID, String configID) {
		String sql = c[80];
		Log.debug(sql);
		Log.debug(c[1] + themeID + c[70] + configID);
		return super.queryForList(sql, new Object[] {themeID, configID});
	}
	
	public List<TreeNode> getAppLayerComboTree(String themeID, String configID) {
		String sql = String.format(c[182], themeID, configID);
		return makeTree(sql);
	}

	public List<Map<String, Object>> getHeatmapGrid(String layerID, String dateQueryName) {
		String sql = c[112];
		Log.debug(sql);
		return super.queryForList(sql, new Object[] {layerID, dateQueryName});
	}

	public void saveAppLayer(final String configID, final String[] arrLayerIDs) {
		String sql = c[111];
		BatchPreparedStatementSetter pss = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String layerID = arrLayerIDs[i];
				ps.setObject(1, cn.com.quaralio.util.StringUtils.makeUUID());
				ps.setObject(2, configID);
				ps.setObject(3, layerID);
			}

			public int getBatchSize() {
				return arrLayerIDs.length;
			}
		};
		batchUpdate(sql, pss);
	}

	public List<TreeNode> getMenuOrToolList(String configID, Integer type, Integer groupType, Integer parentID) {
		String sql = c[162];
		Log.debug(String.format(sql, configID, type, groupType, parentID));
		return makeTree(String.format(sql, configID, type, groupType, parentID),
				new String[] {c[150], c[168], c[96], c[102], c[68], c[104],
				c[45], c[17], c[191]});
	}

	public List<Map<String, Object>> getWidgets4Schema(String type) {
		String sql = c[78];
		return super.queryForList(String.format(sql, type));
	}

	public List<TreeNode> getAppWidgetList(String configID) {
		String sql = c[64];
		return makeTree(String.format(sql, configID), new String[] {c[150], c[96]});
	}

	public void addWidgetMap(final String configID, final Object[] uuids,
			final String[] widgetIDs, final String[] widgetNames) {
		String sql = c[183];
		BatchPreparedStatementSetter pss = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setObject(1, uuids[i]);
				ps.setObject(2, configID);
				ps.setObject(3, widgetIDs[i]);
				ps.setObject(4, widgetNames[i]);
			}

			public int getBatchSize() {
				return uuids.length;
			}
		};
		batchUpdate(sql, pss);
	}

	public AppWidget getWidgetMapForm(String configID, String uuid) {
		String sql = c[67];
		BeanPropertyRowMapper<AppWidget> rpm = new BeanPropertyRowMapper<AppWidget>(AppWidget.class);
		return super.query(sql, new Object[] {uuid, configID}, rpm).get(0);
	}

	/******************************************************************/
	/**************************** 专题管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getThemeList() {
		String sql = c[128];
		return makeTree(sql);
	}

	public void delThemeOrGroup(String themeID) {
		update(c[109], new Object[] {themeID});
		update(c[43], new Object[] {themeID});
		update(c[49], new Object[] {themeID});
	}

	public List<TreeNode> getThemeLayerList(String themeID) {
		return makeTree(new StringBuilder().append(c[124]).append(themeID).append(c[88]).toString());
	}

	public void delThemeLayerOrGroup(String themeID, String layerID) {
		update(c[147], new Object[] {themeID, themeID, layerID});
	}

	public List<TreeNode> getSpatialZoneList(String themeID) {
		return makeTree(new StringBuilder().append(c[145]).append(themeID).append(c[30]).toString());
	}

	public int getCurDispOrder(String tableName, String dispOrderField) {
		String sql = String.format(c[90], dispOrderField, tableName);
		return (Integer) queryForObject(sql, Integer.class);
	}

	/******************************************************************/
	/*************************** 层级管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getZoomLevelTypeList() {
		String sql = c[192];
		return makeTree(sql);
	}

	public List<Map<String, Object>> getZoomLevelItemGrid(String levelTypeID) {
		return super.queryForList(c[21], new Object[] {levelTypeID});
	}

	public ResultInfo saveZoomLevelItem(String levelTypeID, Double oldScale,
			Double newScale, String resolution, String label) {
		ResultInfo resultInfo = new ResultInfo(-1);
		int flag = (Integer) queryForObject(c[122], new Object[] {levelTypeID, newScale}, Integer.class);
		if (flag != 1 || newScale.compareTo(oldScale) == 0) {
			String sql = c[95];
			update(sql, new Object[] {newScale, resolution, label, levelTypeID, oldScale});
			resultInfo.setCode(0);
		}
		return resultInfo;
	}

	/******************************************************************/
	/*************************** 图层切换器 ****************************/
	/******************************************************************/
	public List<TreeNode> getAppLayerSwitcherList(String configID, String uuid, Integer switcherType) {
		int i = k();
		String sql;
		if (switcherType.intValue() == 1) {
			sql = String.format(c[180], configID, uuid, switcherType);
			if (i != 0) {
				sql = String.format(c[5], configID, uuid);
			}
		} else {
			sql = String.format(c[5], configID, uuid);
		}
		return makeTree(sql);
	}

	public List<KeyValue> getDictItems(int dictID) {
		BeanPropertyRowMapper<KeyValue> rpm = new BeanPropertyRowMapper<KeyValue>(KeyValue.class);
		return query(c[98], new Object[] {dictID}, rpm);
	}

	public List<KeyValue> getThumbnails() {
		BeanPropertyRowMapper<KeyValue> rpm = new BeanPropertyRowMapper<KeyValue>(KeyValue.class);
		return query(c[133], rpm);
	}

	public AppLayerSwitcher addSwitcher(String configID, String uuid,
			String switcherID, String type, String parentID) {
		int i = l();
		int switcherType = 1;
		String tableName = c[106];
		if (c[28].equals(type)) {
			if (StringUtils.isNotBlank(parentID)) {
				switcherType = 3;
				tableName = c[37];
				if (i == 0) {
					switcherType = 2;
					tableName = c[74];
				}
			} else {
				switcherType = 2;
				tableName = c[74];
			}
		}
		update(new StringBuilder(c[134]).append(tableName).append(c[155]).toString(),
				new Object[] {configID, uuid, switcherID, switcherType, parentID});
		// 获取切换器对象
		return super.query(c[137], new Object[] {switcherID},
				new BeanPropertyRowMapper<AppLayerSwitcher>(AppLayerSwitcher.class)).get(0);
	}

	public AppLayerSwitcher getAppLayerSwitcherInfo(String switcherID) {
		return super.query(c[137], new Object[] {switcherID},
				new BeanPropertyRowMapper<AppLayerSwitcher>(AppLayerSwitcher.class)).get(0);
	}

	/******************************************************************/
	/************************ 多视图联动窗口管理 **********************/
	/******************************************************************/
	public List<TreeNode> getAppMultiWindowList(String configID, String uuid) {
		String sql = c[130];
		Log.debug(String.format(sql, configID, uuid));
		return makeTree(String.format(sql, configID, uuid));
	}

	public AppMultiWindow addMultiWindow(String configID, String uuid, String multiWindowID) {
		this.update(c[114], new Object[] {configID, uuid, multiWindowID});
		// 获取窗口对象
		return super.query(c[107], new Object[] {multiWindowID},
				new BeanPropertyRowMapper<AppMultiWindow>(AppMultiWindow.class)).get(0);
	}

	public AppMultiWindow getMultiWindowInfo(String multiWindowID) {
		return (AppMultiWindow) select(c[160], c[103], AppMultiWindow.class, multiWindowID);
	}

	public void deleteWidgetMap(String uuid) {
		StringBuilder sql = new StringBuilder(c[86]);
		sql.append(c[116]);
		sql.append(c[94]);
		sql.append(c[113]);
		sql.append(c[66]);
		sql.append(c[32]);
		sql.append(c[175]);
		sql.append(c[131]);
		sql.append(c[148]);
		Object[] waitDeleteIDs = new Object[] {
				uuid,
				uuid,
				uuid,
				uuid,
				uuid,
				uuid,
				uuid,
				uuid};
		sql.append(c[146]);
		this.update(sql.toString(), waitDeleteIDs);
	}

	private static int b;

	private static final String[] c;
}
