/*
 * Reads and writes the GIS administration configuration through the helpers inherited from
 * CommonDao. The configuration covers hosts, services, layers and their fields, schema and group
 * trees, app maps and layers, widgets, menus and tools, themes, zoom levels, layer switchers,
 * multi-window links, query zones and map reports. Every statement text and map key is taken from
 * the static array c by index, and tree views are built by makeTree. synLayerAndFields is the main
 * multi-step path: it updates or inserts each layer, resyncs that layer's fields, then calls
 * clearLayers to delete the group's layers that were not visited, all in one transaction. Several
 * add methods insert a row and then read it back by the id the caller passed.
 */
package cn.com.quaralio.admin.gis;

import cn.com.quaralio.admin.gis.bean.AppConfig;
import cn.com.quaralio.admin.gis.bean.AppLayerSwitcher;
import cn.com.quaralio.admin.gis.bean.AppLegend;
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
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * FileName   : GisAdminDao.java
 * Description: GIS配置管理的数据访问操作类
 */
@Component
public class GisAdminDao extends CommonDao {

	/**
	 * Maps every row of the statement at c[27] onto Host beans, matching column labels to bean
	 * properties by name; an empty result gives an empty list.
	 */
	public List<Host> getGisHosts() {
		String sql = c[27];
		BeanPropertyRowMapper<Host> rowMapper = new BeanPropertyRowMapper<Host>(Host.class);
		return super.query(sql, rowMapper);
	}

	/**
	 * Runs three statements in order, and only the first is bound to serviceId; the other two run
	 * without parameters. Returns 1 whatever the row counts were, so the result does not tell the
	 * caller whether anything was deleted.
	 */
	public int deleteService(String serviceId) {
		update(c[201], new Object[] {serviceId});
		update(c[136]);
		update(c[200]);
		return 1;
	}

	/**
	 * Runs in one transaction that rolls back on any exception. It walks the layer maps under key
	 * c[206], updates layers that carry an id (key c[7]), inserts the rest, and syncs each layer's
	 * field list. It then deletes the group's layers that are not in the kept set. Because
	 * clearLayers runs last, a failure anywhere before it leaves the group as it was. A null layer
	 * list, or an existing layer whose map has no field list, ends in a NullPointerException and a
	 * rollback.
	 */
	@Transactional(rollbackFor = { Exception.class })
	public ResultInfo synLayerAndFields(Map<String, Object> params) {
		// flagCode gives 95 or 0, and only zero versus non-zero matters here. Non-zero lets the
		// loop visit every layer and marks an updated layer as done. Zero stops after the first
		// layer and also sends an updated layer through the insert branch.
		int i = flagCode();
		String sql;
		Object[] args;
		String layerGroupId = (String) params.get(c[39]);
		List<Map<String, Object>> layers = (List<Map<String, Object>>) params.get(c[206]);
		// Despite its name this holds layer ids: every visited layer's id, old or newly made, goes
		// in here so that clearLayers spares it.
		Set<String> layerNames = new HashSet<String>();
		Iterator<Map<String, Object>> iterator = layers.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = iterator.next();
			String serverLayerName = (String) map.get(c[71]);
			String layerID = (String) map.get(c[7]);
			boolean updated = false;
			try {
				if (StringUtils.isNotBlank(layerID)) {
					// Binds three values from the layer map and the id last; this order must match
					// the placeholders of c[117].
					update(c[117],
						   new Object[] {map.get(c[161]), map.get(c[8]), map.get(c[165]), layerID});
					synLayerFields(layerID, (List<Map<String, Object>>) map.get(c[177]));
					updated = i != 0;
				}
			} catch (DataAccessException e) {
				// wrapException returns its argument unchanged, so this rethrows the original
				// exception, which in turn rolls back the transaction.
				throw wrapException(e);
			}
			// a layer without an id is inserted under a new one
			if (!updated) {
				// The fresh UUID replaces any id the map carried, so the inserted layer row and
				// its inserted field rows share this id.
				layerID = cn.com.quaralio.util.StringUtils.makeUUID();
				// The display order is fetched per inserted layer, so two new layers in one call
				// each make their own getAvaiableID call.
				int iDispOrder = getAvaiableID(c[13], c[61], true);
				sql = c[194];
				// Eight values in placeholder order: new id, group id, server layer name, four
				// values from the map, then the display order.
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
		// Runs only after the loop, so the kept set is complete; the group id is passed in the
		// position clearLayers names configID.
		clearLayers(layerGroupId, layerNames);
		return new ResultInfo(0);
	}

	/**
	 * Replaces a layer's field rows in two steps. First one statement is built from the escaped
	 * field names in fl, then a batch runs with one row per field. The first step is skipped for
	 * an empty list, and the batch then gets a size of zero.
	 */
	private void synLayerFields(final String layerID, final List<Map<String, Object>> fl) {
		int i = flagCode();
		if (!fl.isEmpty()) {
			Iterator iterator = fl.iterator();
			List<String> fns = new ArrayList<String>();
			while (iterator.hasNext()) {
				Map<String, Object> field = (Map<String, Object>) iterator.next();
				// escapeSql doubles single quotes, because these names end up inside the statement
				// text rather than in bound parameters.
				fns.add(StringEscapeUtils.escapeSql((String) field.get(c[127])));
				// When flagCode is 0, only the first field name is collected.
				if (i == 0)
					break;
			}
			// The last character of the joined string is dropped before ')' closes the list. The
			// joined string must therefore be non-empty, or substring throws
			// StringIndexOutOfBoundsException.
			String fnstr = cn.com.quaralio.util.StringUtils.listToString(fns, c[72]);
			// The escaped layer id is spliced into the text between c[123] and c[53].
			update(c[123] + StringEscapeUtils.escapeSql(layerID) + c[53]
					+ fnstr.substring(0, fnstr.length() - 1) + ')');
		}
		BatchPreparedStatementSetter pss = new BatchPreparedStatementSetter() {
			// Here i is the batch row index and shadows the outer flag value. Each row binds
			// eleven parameters to match c[190]: the field name at 1, 3 and 4, the layer id at 2,
			// the c[76] value at 5 to 7, then four more map values.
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
				// The batch size is read from the same list the setter indexes, so fl must not
				// change while the batch runs.
				return fl.size();
			}
		};
		batchUpdate(c[190], pss);
	}

	/**
	 * Inserts one row per field of a newly created layer, nine parameters each. A fresh UUID in
	 * the last position gives every field row its own id.
	 */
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

	/**
	 * Returns the Field beans bound to one layer id; no rows gives an empty list.
	 */
	public List<Field> getFields(String layerId) {
		String sql = c[33];
		BeanPropertyRowMapper<Field> rpm = new BeanPropertyRowMapper<Field>(Field.class);
		return super.query(sql, new Object[] {layerId}, rpm);
	}

	/******************************************************************/
	/*************************** 架构管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getSchemaList() {
		// Builds the schema tree from c[152], passing a one-element name array holding c[156].
		return makeTree(c[152], new String[] {c[156]});
	}
	
	/**
	 * Assembles one statement from fragments. A type equal to c[81] picks fragment c[203] and the
	 * literal 1; any other type picks c[92] and 0. Only id and pID are bound, in that order. The
	 * row is then read back by id with the same statement as getAppConfigInfo. If no row matches,
	 * get(0) throws IndexOutOfBoundsException.
	 */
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

		// Clears the builder so it can be reused for the read-back statement.
		sql.setLength(0);
		sql.append(c[79]);
		BeanPropertyRowMapper<AppConfig> rowMapper = new BeanPropertyRowMapper<AppConfig>(AppConfig.class);
		return super.query(sql.toString(), new Object[] {id}, rowMapper).get(0);
	}

	/**
	 * Builds one multi-fragment statement whose fragments depend on type. c[81] appends seven
	 * fragments and binds id seven times; c[40] appends seven fragments and binds id eight times.
	 * Any other type leaves waitDeleteIDs null and runs only c[86] followed by c[146].
	 */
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

	/**
	 * Loads one AppConfig by id. get(0) throws IndexOutOfBoundsException when no row matches, and
	 * any extra rows are ignored.
	 */
	public AppConfig getAppConfigInfo(String id) {
		String sql = c[79];
		BeanPropertyRowMapper<AppConfig> rpm = new BeanPropertyRowMapper<AppConfig>(AppConfig.class);
		return super.query(sql, new Object[] {id}, rpm).get(0);
	}

	public List<TreeNode> getMaps4Schema() {
		String sql = c[115];
		return makeTree(sql);
	}

	/**
	 * Loads the AppMap for a config id; an empty result makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public AppMap getMapForm4Schema(String configID) {
		String sql = c[101];
		BeanPropertyRowMapper<AppMap> rpm = new BeanPropertyRowMapper<AppMap>(AppMap.class);
		return super.query(sql, new Object[] {configID}, rpm).get(0);
	}

	/**
	 * Writes theme, zoom level type and both extents, with configID bound last; the array order
	 * must follow the placeholders of c[108].
	 */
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

	/**
	 * Binds themeID then configID; the second debug line prints both values between fragments c[1]
	 * and c[70].
	 */
	public List<Map<String, Object>> getAppLayerGrid(String themeID, String configID) {
		String sql = c[80];
		Log.debug(sql);
		Log.debug(c[1] + themeID + c[70] + configID);
		return super.queryForList(sql, new Object[] {themeID, configID});
	}
	
	/**
	 * Unlike getAppLayerGrid, the ids are substituted into the text by String.format, theme first
	 * then config, rather than bound.
	 */
	public List<TreeNode> getAppLayerComboTree(String themeID, String configID) {
		String sql = String.format(c[182], themeID, configID);
		return makeTree(sql);
	}

	/**
	 * Binds layerID then dateQueryName and returns each row as a column-to-value map.
	 */
	public List<Map<String, Object>> getHeatmapGrid(String layerID, String dateQueryName) {
		String sql = c[112];
		Log.debug(sql);
		return super.queryForList(sql, new Object[] {layerID, dateQueryName});
	}

	/**
	 * Inserts one row per layer id, each with a fresh UUID first and the shared configID second;
	 * an empty array gives a batch of zero.
	 */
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

	/**
	 * The four values are formatted into c[162] rather than bound, so a null Integer appears in
	 * the text as the word null. The same formatted text is logged and then passed to makeTree
	 * with nine extra names.
	 */
	public List<TreeNode> getMenuOrToolList(String configID, Integer type, Integer groupType, Integer parentID) {
		String sql = c[162];
		Log.debug(String.format(sql, configID, type, groupType, parentID));
		return makeTree(String.format(sql, configID, type, groupType, parentID),
				new String[] {c[150], c[168], c[96], c[102], c[68], c[104],
				c[45], c[17], c[191]});
	}

	/**
	 * type is formatted into c[78]; the rows come back as column-to-value maps.
	 */
	public List<Map<String, Object>> getWidgets4Schema(String type) {
		String sql = c[78];
		return super.queryForList(String.format(sql, type));
	}

	/**
	 * configID is formatted into c[64]; makeTree receives two extra names.
	 */
	public List<TreeNode> getAppWidgetList(String configID) {
		String sql = c[64];
		return makeTree(String.format(sql, configID), new String[] {c[150], c[96]});
	}

	/**
	 * Batch size comes from uuids, so widgetIDs and widgetNames must be at least as long, or
	 * binding throws ArrayIndexOutOfBoundsException. Row i pairs uuids[i], widgetIDs[i] and
	 * widgetNames[i] with the shared configID.
	 */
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

	/**
	 * Binds uuid before configID, the reverse of the argument order; get(0) throws
	 * IndexOutOfBoundsException when nothing matches.
	 */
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

	/**
	 * Three statements, each bound to themeID alone, run in this order. No transaction is declared
	 * on this method, so a failure partway keeps the earlier ones unless a caller's transaction
	 * covers the call.
	 */
	public void delThemeOrGroup(String themeID) {
		update(c[109], new Object[] {themeID});
		update(c[43], new Object[] {themeID});
		update(c[49], new Object[] {themeID});
	}

	public List<TreeNode> getThemeLayerList(String themeID) {
		// themeID is concatenated between c[124] and c[88] rather than bound.
		return makeTree(new StringBuilder().append(c[124]).append(themeID).append(c[88]).toString());
	}

	public void delThemeLayerOrGroup(String themeID, String layerID) {
		// Binds themeID twice and layerID once, in that order.
		update(c[147], new Object[] {themeID, themeID, layerID});
	}

	public List<TreeNode> getSpatialZoneList(String themeID) {
		// themeID is concatenated between c[145] and c[30] rather than bound.
		return makeTree(new StringBuilder().append(c[145]).append(themeID).append(c[30]).toString());
	}

	/**
	 * Formats the field name first and the table name second into c[90]. A null result throws
	 * NullPointerException when it is unboxed to int.
	 */
	public int getCurDispOrder(String tableName, String dispOrderField) {
		String sql = String.format(c[90], dispOrderField, tableName);
		return queryForObject(sql, Integer.class);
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

	/**
	 * Checks c[122] with the type and the new scale. It writes the row keyed by the old scale only
	 * when that check is not 1 or the scale is unchanged. Example: old 5000 and new 5000 writes
	 * even when the check is 1; old 5000 and new 2000 with the check at 1 writes nothing and keeps
	 * code -1. A null newScale throws NullPointerException in compareTo.
	 */
	public ResultInfo saveZoomLevelItem(String levelTypeID, Double oldScale,
			Double newScale, String resolution, String label) {
		ResultInfo resultInfo = new ResultInfo(-1);
		int flag = queryForObject(c[122], new Object[] {levelTypeID, newScale}, Integer.class);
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
		// switcherType 1 uses c[180] with three values, except when the flag is non-zero. In that
		// case, as for any other type, c[5] is used with only configID and uuid. A null
		// switcherType throws NullPointerException on intValue.
		int i = getFlag();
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

	/**
	 * dictID is the only bound parameter; rows map to KeyValue by property name.
	 */
	public List<KeyValue> getDictItems(int dictID) {
		BeanPropertyRowMapper<KeyValue> rpm = new BeanPropertyRowMapper<KeyValue>(KeyValue.class);
		return query(c[98], new Object[] {dictID}, rpm);
	}

	public List<KeyValue> getThumbnails() {
		BeanPropertyRowMapper<KeyValue> rpm = new BeanPropertyRowMapper<KeyValue>(KeyValue.class);
		return query(c[133], rpm);
	}

	/**
	 * Chooses a switcher type and a target table. Type c[28] with a non-blank parentID gives 3 and
	 * table c[37], or 2 and c[74] when flagCode is 0. Type c[28] with a blank parentID gives 2 and
	 * c[74]. Anything else gives 1 and c[106].
	 */
	public AppLayerSwitcher addSwitcher(String configID, String uuid,
			String switcherID, String type, String parentID) {
		int i = flagCode();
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
		// The table name is concatenated into the statement while five values are bound, so
		// parentID is bound even for type 1. The row is then read back by switcherID.
		update(new StringBuilder(c[134]).append(tableName).append(c[155]).toString(),
				new Object[] {configID, uuid, switcherID, switcherType, parentID});
		// 获取切换器对象
		return super.query(c[137], new Object[] {switcherID},
				new BeanPropertyRowMapper<AppLayerSwitcher>(AppLayerSwitcher.class)).get(0);
	}

	/**
	 * Same read as the one at the end of addSwitcher; get(0) throws IndexOutOfBoundsException when
	 * nothing matches.
	 */
	public AppLayerSwitcher getAppLayerSwitcherInfo(String switcherID) {
		return super.query(c[137], new Object[] {switcherID},
				new BeanPropertyRowMapper<AppLayerSwitcher>(AppLayerSwitcher.class)).get(0);
	}

	/******************************************************************/
	/************************ 多视图联动窗口管理 **********************/
	/******************************************************************/
	public List<TreeNode> getAppMultiWindowList(String configID, String uuid) {
		// Both values are formatted into c[130] and the text is logged before the tree is built.
		String sql = c[130];
		Log.debug(String.format(sql, configID, uuid));
		return makeTree(String.format(sql, configID, uuid));
	}

	/**
	 * Binds three values, then reads the window back by multiWindowID through c[107]; an empty
	 * read makes get(0) throw IndexOutOfBoundsException.
	 */
	public AppMultiWindow addMultiWindow(String configID, String uuid, String multiWindowID) {
		this.update(c[114], new Object[] {configID, uuid, multiWindowID});
		// 获取窗口对象
		return super.query(c[107], new Object[] {multiWindowID},
				new BeanPropertyRowMapper<AppMultiWindow>(AppMultiWindow.class)).get(0);
	}

	public AppMultiWindow getMultiWindowInfo(String multiWindowID) {
		// Delegates to the inherited select helper with c[160], c[103], the bean class and the id.
		return select(c[160], c[103], AppMultiWindow.class, multiWindowID);
	}

	public void deleteWidgetMap(String uuid) {
		// Eight fragments sit between c[86] and c[146], and uuid is bound eight times in a single
		// update call.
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



    /**
     * 保存查询图斑范围
     */
    public void addOrDelQuerySpatialZone(String configID, String queryID, String zoneID, String type, Integer dispOrder) {
        // Type c[34] adds a row with a literal 0 and dispOrder, type c[189] removes by queryID and
        // zoneID, and any other type changes nothing.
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
        // A count of 1 updates zoneID in place and 0 inserts a new pair. Any other count, such as
        // 2, leaves the rows as they are. A null count throws on unboxing.
        int cnt = queryForObject(c[3],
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
        // The extractor overwrites ret for each row, so the last row's c[18] column wins; no rows
        // gives the empty string.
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
        // Five values are formatted into the text in this order: layerField, table, primaryKey,
        // primaryValue, themeID.
        return makeTree(String.format(
                c[93],
                layerField, table, primaryKey, primaryValue, themeID));
    }

    public void getZoneNaviForm(String uuid, Map<String, String> map) {
        // The result goes into the caller's map under key c[119]. With several rows the last one
        // wins; with none the map is left as it was. The extractor's null return is discarded.
        query(c[159], new Object[]{uuid}, rs -> {
            while (rs.next()) {
                map.put(c[119], rs.getString(c[188]));
            }
            return null;
        });
    }

    public void getZoomSliderForm(String uuid, Map<String, String> map) {
        // Copies two columns into the caller's map under their own column names; the last row
        // wins.
        query(c[100], new Object[]{uuid}, rs -> {
            while (rs.next()) {
                map.put(c[163], rs.getString(c[163]));
                map.put(c[23], rs.getString(c[23]));
            }
            return null;
        });
    }


    /**
     * Returns the first legend row; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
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
        // Same last-row-wins extraction as getQueryCantonZone, reading column c[10] instead.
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


    /**
     * configID and themeID are formatted into c[121] rather than bound.
     */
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

    /**
     * The statement is three fragments. Type 1 selects middle fragment c[24] and any other value
     * selects c[195]; configID and uuid are bound in that order.
     */
    public List<Map<String, Object>> getLayerSwitcherForJSON(String configID, String uuid, int type) {
        return queryForList(c[47]
                        + (type == 1 ? c[24] :
                        c[195]) + c[164],
                new Object[]{configID, uuid});
    }

    public List<Map<String, Object>> getQueryDetailForJSON(String configID, int queryType, String widgetID) {
        // queryType is bound first, then configID and widgetID.
        return queryForList(c[126], new Object[]{queryType, configID, widgetID});
    }

    public List<Map<String, Object>> getQuerySpatialZoneForJSON(String configID, String widgetID) {
        return queryForList(c[75], new Object[]{configID, widgetID});
    }

    public List<KeyValue> getServerIDs() {
        return query(c[63],
                new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
    }


    /**
     * Returns the first matching row; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public AppWidget getMenuToolForm(String uuid) {
        List<AppWidget> appTools =
                query(c[141],
                        new Object[]{uuid},
                        new BeanPropertyRowMapper<AppWidget>(AppWidget.class));

        return appTools.get(0);
    }


    /**
     * type is unboxed for the comparison with 5, so null throws NullPointerException. A type of 5
     * formats c[60] into c[125]; anything else uses c[181]. After the write, the row is read back
     * by configID and uuid with c[22], which addMenuToolSep shares.
     */
    public AppWidget addMenuToolGroup(String configID, Integer type, Integer parentID, String uuid) {
        update(String.format(c[125],
                type == 5 ? c[60] : c[181]),
                new Object[]{configID, uuid, type, parentID});

        List<AppWidget> program = query(c[22],
                new Object[]{configID, uuid},
                new BeanPropertyRowMapper<AppWidget>(AppWidget.class));
        return program.get(0);
    }


    /**
     * Batch size is widgetIDs.length, and uuids and the five symbol arrays are indexed by the same
     * i, so each must be at least that long. uuids elements are cast to String, so any other
     * element type throws ClassCastException.
     */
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


    /**
     * Binds configID, uuid, type and parentID for c[65], then reads the row back the same way as
     * addMenuToolGroup.
     */
    public AppWidget addMenuToolSep(String configID, Integer type, String parentID, String uuid) {
        update(c[65],
                new Object[]{configID, uuid, type, parentID});

        List<AppWidget> program = query(c[22],
                new Object[]{configID, uuid},
                new BeanPropertyRowMapper<AppWidget>(AppWidget.class));

        return program.get(0);
    }

    public void deleteMenuTool(String uuid) {
        // Three fragments sit between c[86] and c[146], and uuid is bound once for each of them.
        StringBuffer deleteSql = new StringBuffer(c[86]);
        deleteSql.append(c[32]);
        deleteSql.append(c[154]);
        deleteSql.append(c[94]);
        deleteSql.append(c[146]);

        update(deleteSql.toString(), new Object[]{uuid, uuid, uuid});
    }

    public void deleteApplayer(String configID, String[] arrLayerIDs) {
        // Runs one statement per layer id, each bound with configID and that id.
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
        // field is formatted into c[139] as text, while checked, configID and the layer id are
        // bound per row; every row gets the same checked value.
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
        // configID fills both placeholders.
        return queryForObject(c[132],
                new String[]{configID, configID},
                String.class);
    }

    /**
     * Binds themeID twice, then configID and queryID; the debug line prints the values in a
     * different order from the binding.
     */
    public List<Map<String, Object>> getFieldGrid4Query(String themeID, String configID, String queryID) {
        String sqlTmp = c[187];
        Log.debug(sqlTmp);
        Log.debug(c[196] + themeID + c[16] + queryID + c[9] + configID);

        return queryForList(sqlTmp, new Object[]{themeID, themeID, configID, queryID});
    }

    /**
     * Writes one row per field id under the same queryID and layerID.
     */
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
        // Same per-field binding shape as saveQueryFieldInfo, run through c[69].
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
        // field goes into the text via String.format; checked is unboxed for every row, so null
        // throws NullPointerException.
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

    /**
     * Per-layer variant; the overload below works by configID alone and binds it twice.
     */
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
        // The varargs form binds configID, then layerID twice.
        return queryForObject(c[4],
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
        // reportID fills both placeholders.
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
        // uuid is formatted into c[179], logged, then built into a tree.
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
        // Passes null and c[40] as makeTree's extra arguments.
        return makeTree(String.format(c[29], themeID), null, c[40]);
    }

    /**
     * Batch size comes from layerIDs, so layerDispNames must be at least as long. themeID,
     * itemType and parentID are shared by all rows.
     */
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
        // type and field are formatted into c[143]; makeTree receives seven extra names.
        Log.debug(String.format(c[143], type, field));
        return makeTree(String.format(c[143], type, field),
                new String[]{c[96], c[15],
                        c[118], c[6], c[167],
                        c[157], c[44]});
    }


    public List<Map<String, Object>> getAppIdentifyLayers(String configID) {
        // configID fills both placeholders.
        return queryForList(c[73], new Object[]{configID, configID});
    }

    public String getEditableLayers(String configID) {
        return queryForObject(c[36], new Object[]{configID}, String.class);
    }

    /**
     * Any exception from the lookup is logged and the empty string is returned instead; a null
     * result from the query passes through as null.
     */
    public String getWorkLayers() {
        String workLayers = "";
        try {
            workLayers = queryForObject(c[184], new Object[]{}, String.class);
        } catch (Exception e) {
            Log.error(e);
        }
        return workLayers;
    }

    public void saveSpatialZoneTypes(String table, String field, String pID,
                                     String types) {

        // table and field are formatted into c[14]; types is bound before pID.
        update(String.format(c[14], table, field),
                new Object[]{types, pID});
    }


    /**
     * CollectionUtils.subtract keeps the stored ids that are not in layerIds. Example: stored A,
     * B, C with A and C kept leaves B. B gets fourteen statements, then the five trailing
     * statements run once. When nothing is stale, none of them run, the trailing ones included.
     */
    private void clearLayers(String configID, Set<String> layerIds) {
        List<String> allLayerIds = queryForList(c[166], String.class, new Object[]{configID});
        Collection<String> disabledLayers = CollectionUtils.subtract(allLayerIds, layerIds);
        if (!disabledLayers.isEmpty()) {
            String deleteSql = c[59];
            // 清除已不再配置的图层的关联数据
            for (String layerID : disabledLayers) {
                // Each formatted call fills template c[59] with two names and binds the layer id
                // twice. The thirteen calls differ only in those names, and c[76] afterwards takes
                // the id once.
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
            // These five run once after all stale layers are handled, without parameters.
            update(c[140]);
            update(c[135]);
            update(c[120]);
            update(c[48]);
            update(c[51]);
        }
    }

    /**
     * Binds checked before layerId and returns the update's row count.
     */
    public int checkAllIdentify(String layerId, int checked) {
        return update(c[186], new Object[]{checked, layerId});
    }


    public static int getFlag() {
        return flag;
    }

    /**
     * Maps a flag of 0 to 95 and anything else to 0; callers only test the result against zero.
     */
    public static int flagCode() {
        return getFlag() == 0 ? 95 : 0;
    }

    /**
     * Returns e unchanged.
     */
    private static DataAccessException wrapException(DataAccessException e) {
        return e;
    }

	/**
	 * No statement in this class writes it, so it keeps Java's default of 0; it is read only
	 * through getFlag.
	 */
	private static int flag;

	/**
	 * Every statement text, statement fragment and map key used in this class is read from this
	 * array by index.
	 */
	private static final String[] c = {};
}
