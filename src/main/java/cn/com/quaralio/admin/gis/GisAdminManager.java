/*
 * Business layer for GIS configuration: hosts and services, layers and fields, application config
 * schemas, menus and widgets, layer switchers and multi-windows, themes, spatial and
 * administrative zones, zoom levels, queries and statistics, coordinate files, print reports,
 * mask-layer filters and business maps. Most methods either pass through to GisAdminDao or run one
 * parameterized statement. Shared helpers split comma-separated id lists, map rows into TreeNode
 * trees, wrap row lists into total/rows grid maps and give new rows the next display order. The
 * class is transactional, so when called through the Spring proxy, a method that issues several
 * deletes or updates runs them in one transaction.
 */
package cn.com.quaralio.admin.gis;

import cn.com.quaralio.admin.gis.bean.AppConfig;
import cn.com.quaralio.admin.gis.bean.AppLayerSwitcher;
import cn.com.quaralio.admin.gis.bean.AppLegend;
import cn.com.quaralio.admin.gis.bean.AppMap;
import cn.com.quaralio.admin.gis.bean.AppMultiWindow;
import cn.com.quaralio.admin.gis.bean.AppWidget;
import cn.com.quaralio.admin.gis.bean.BizMap;
import cn.com.quaralio.admin.gis.bean.Canton;
import cn.com.quaralio.admin.gis.bean.Field;
import cn.com.quaralio.admin.gis.bean.Host;
import cn.com.quaralio.admin.gis.bean.Layer;
import cn.com.quaralio.admin.gis.bean.Query;
import cn.com.quaralio.admin.gis.bean.ReportParameter;
import cn.com.quaralio.admin.gis.bean.Service;
import cn.com.quaralio.admin.gis.bean.SpatialZone;
import cn.com.quaralio.admin.gis.bean.Theme;
import cn.com.quaralio.admin.gis.bean.ThemeLayer;
import cn.com.quaralio.admin.gis.bean.ZoomLevelType;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.MaskLayerFilter;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.TreeNodeWrapper;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.util.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * GIS配置管理的业务处理类
 */
@Component
@Transactional
public class GisAdminManager {
	/**
	 * Every query and update in this class goes through this DAO.
	 */
	@Autowired
	private GisAdminDao dao;

	/** 树节点：每行前四列依次为id、文本、父节点id、节点类型 */
	private static final RowMapper<TreeNode> TREE_NODE_MAPPER = (rs, rowNum) -> new TreeNodeWrapper(rs).getTreeNode();

	/**
	 * Null, empty or blank input gives an empty array, so callers loop zero times. Items are not
	 * trimmed: "L1,L2" gives ["L1","L2"], but "L1, L2" keeps the leading space in " L2".
	 */
	private static String[] split(String ids) {
		return org.apache.commons.lang.StringUtils.isBlank(ids) ? new String[0] : ids.split(",");
	}

	/**
	 * Returns null for an empty list. When a key matches more than one row, only the first is
	 * used.
	 */
	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Fills the caller's map with the keys the grid expects and returns that same map. The total
	 * is the number of rows in this list, not a separate count.
	 */
	private static Map<String, Object> grid(List<Map<String, Object>> rows, Map<String, Object> result) {
		result.put("total", rows.size());
		result.put("rows", rows);
		return result;
	}

	/**
	 * Appends new rows after the current maximum, e.g. a highest DISPORDER of 7 gives 8. An empty
	 * table yields 0 + 1 = 1 through COALESCE. The table name is concatenated into the SQL, so
	 * only fixed names from this class are passed in.
	 */
	private int nextDispOrder(String tableName) {
		Integer order = dao.queryForObject("SELECT COALESCE(MAX(DISPORDER), 0) + 1 FROM " + tableName, Integer.class);
		return order == null ? 1 : order;
	}

	/**
	 * Marks a node checked when its id is in the comma-separated list, by exact string match. A
	 * null or blank list leaves every node unchecked.
	 */
	private List<TreeNode> markChecked(List<TreeNode> nodes, String checkedIDs) {
		List<String> ids = Arrays.asList(split(checkedIDs));
		for (TreeNode node : nodes) {
			node.setChecked(ids.contains(node.getId()));
		}
		return nodes;
	}

	/******************************************************************/
	/************************** 服务器与服务 **************************/
	/******************************************************************/
	public Host getHost(String hostId) {
		// Returns null when no host has this id.
		return first(dao.query("SELECT HOSTID, HOSTNAME, IPADDRESS FROM GIS_HOST WHERE HOSTID = ?",
				new Object[] {hostId}, new BeanPropertyRowMapper<Host>(Host.class)));
	}

	/**
	 * 地址的主机（或主机:端口）是否为登记的GIS服务器
	 */
	public boolean isGisHost(URL address) {
		for (Host host : dao.getGisHosts()) {
			if (address.getHost().equalsIgnoreCase(host.getIpAddress())
					|| address.getAuthority().equalsIgnoreCase(host.getIpAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Host nodes are flat, with no parent and no node type.
	 */
	public List<TreeNode> getHosts() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (Host host : dao.getGisHosts()) {
			nodes.add(new TreeNode(host.getHostId(), host.getHostName(), null, null));
		}
		return nodes;
	}

	/**
	 * The caller supplies HOSTID; no id is generated here.
	 */
	public void addHost(Host host) {
		dao.update("INSERT INTO GIS_HOST (HOSTID, HOSTNAME, IPADDRESS) VALUES (?, ?, ?)",
				new Object[] {host.getHostId(), host.getHostName(), host.getIpAddress()});
	}

	/**
	 * Returns the number of rows deleted, which is 0 for an unknown id.
	 */
	public int deleteHost(String hostId) {
		return dao.update("DELETE FROM GIS_HOST WHERE HOSTID = ?", new Object[] {hostId});
	}

	public int updateHost(Host host) {
		return dao.update("UPDATE GIS_HOST SET HOSTNAME = ?, IPADDRESS = ? WHERE HOSTID = ?",
				new Object[] {host.getHostName(), host.getIpAddress(), host.getHostId()});
	}

	/**
	 * Service types are returned with key and value both set to the type name, in display order,
	 * ready to use as combo options.
	 */
	public Map<String, Object> getServiceMeta() {
		Map<String, Object> meta = new HashMap<String, Object>();
		meta.put("hosts", getHosts());
		meta.put("serviceTypes", dao.query("SELECT SERVICETYPENAME AS \"key\", SERVICETYPENAME AS \"value\" FROM GIS_SERVICE_TYPE ORDER BY DISPORDER",
				new BeanPropertyRowMapper<KeyValue>(KeyValue.class)));
		return meta;
	}

	public String getDefaultServiceTypeName() {
		// The first type by display order serves as the default; null when the table is empty.
		return first(dao.queryForList("SELECT SERVICETYPENAME FROM GIS_SERVICE_TYPE ORDER BY DISPORDER", String.class));
	}

	public Service getService(String serviceId) {
		return first(dao.query("SELECT SERVICEID, SERVICENAME, HOSTID, PARENTID, ITEMTYPE, SERVICETYPENAME FROM GIS_SERVICE WHERE SERVICEID = ?",
				new Object[] {serviceId}, new BeanPropertyRowMapper<Service>(Service.class)));
	}

	public List<TreeNode> getServices() {
		// The four columns are listed in the order TREE_NODE_MAPPER expects: id, text, parent id,
		// node type.
		return dao.query("SELECT SERVICEID, SERVICENAME, PARENTID, ITEMTYPE FROM GIS_SERVICE ORDER BY DISPORDER", TREE_NODE_MAPPER);
	}

	public void addService(Service service) {
		// A new service is placed last in the display order.
		dao.update("INSERT INTO GIS_SERVICE (SERVICEID, SERVICENAME, HOSTID, PARENTID, ITEMTYPE, SERVICETYPENAME, DISPORDER) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] {service.getServiceId(), service.getServiceName(), service.getHostId(), service.getParentId(),
				service.getItemType(), service.getServiceTypeName(), nextDispOrder("GIS_SERVICE")});
	}

	public int deleteService(String serviceId) {
		return dao.deleteService(serviceId);
	}

	public int updateService(Service service) {
		// ITEMTYPE and DISPORDER are left untouched. Only the name, host, parent and type name
		// change.
		return dao.update("UPDATE GIS_SERVICE SET SERVICENAME = ?, HOSTID = ?, PARENTID = ?, SERVICETYPENAME = ? WHERE SERVICEID = ?",
				new Object[] {service.getServiceName(), service.getHostId(), service.getParentId(), service.getServiceTypeName(),
				service.getServiceId()});
	}

	public ResultInfo synLayerAndFields(Map<String, Object> params) {
		return dao.synLayerAndFields(params);
	}

	/******************************************************************/
	/**************************** 图层与字段 **************************/
	/******************************************************************/
	public Layer getLayer(String layerId) {
		// SELECT * is mapped onto Layer by matching column names to bean properties.
		return first(dao.query("SELECT * FROM GIS_LAYER WHERE LAYERID = ?", new Object[] {layerId},
				new BeanPropertyRowMapper<Layer>(Layer.class)));
	}

	public int updateLayer(Layer layer) {
		return dao.update("UPDATE GIS_LAYER SET LAYERNAME = ?, TABLENAME = ?, LAYERTYPE = ?, GEOMETRYTYPE = ?, SRCLAYERID = ?, "
				+ "DISPFIELDNAME = ?, DISPORDER = ?, EDITABLE = ?, FILTERSQL = ?, MASKLAYER = ? WHERE LAYERID = ?",
				new Object[] {layer.getLayerName(), layer.getTableName(), layer.getLayerType(), layer.getGeometryType(),
				layer.getSrcLayerID(), layer.getDispFieldName(), layer.getDispOrder(), layer.getEditable(),
				layer.getFilterSql(), layer.getMaskLayer(), layer.getLayerId()});
	}

	public List<Field> getFields(String layerId) {
		return dao.getFields(layerId);
	}

	public int checkAllIdentify(String layerId, int checked) {
		return dao.checkAllIdentify(layerId, checked);
	}

	public int updateField(Field field) {
		// Only the alias, link and identify flag are editable. The field name and type stay as
		// they are.
		return dao.update("UPDATE GIS_FIELD SET FIELDALIAS = ?, HREF = ?, IDENTIFY = ? WHERE FIELDID = ?",
				new Object[] {field.getFieldAlias(), field.getHref(), field.getIdentify(), field.getFieldId()});
	}

	public List<Map<String, Object>> getLayerIdentifyFields(String layerID) {
		// Only fields flagged IDENTIFY = 1 are returned, in display order.
		return dao.queryForList("SELECT FIELDNAME, FIELDALIAS FROM GIS_FIELD WHERE LAYERID = ? AND IDENTIFY = 1 ORDER BY DISPORDER", layerID);
	}

	public Map<String, Object> getLayerExtProp(String layerID) {
		List<Map<String, Object>> rows = dao.queryForList("SELECT EXTVIEWID, EXTVIEWFIELD, EXTLAYERFIELD FROM GIS_LAYER WHERE LAYERID = ?", layerID);
		// An unknown layer gives an empty map rather than null.
		return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
	}

	public ResultInfo saveLayerExtProp(String layerID, String extViewID, String extViewField, String extLayerField) {
		dao.update("UPDATE GIS_LAYER SET EXTVIEWID = ?, EXTVIEWFIELD = ?, EXTLAYERFIELD = ? WHERE LAYERID = ?",
				new Object[] {extViewID, extViewField, extLayerField, layerID});
		// Always reports success (code 0), even when no layer row matched.
		return new ResultInfo(0);
	}

	/**
	 * 把图层数据表的数据同步到目标表：清空目标表，按目标表与图层表共有的字段逐行写入
	 */
	public ResultInfo syncLayerData(String layerId, String layerName, String tableName) {
		// WHERE 1 = 0 returns no rows, but the result set still carries column metadata. This
		// reads the target's columns, and the next line does the same for the source table named
		// by layerName.
		SqlRowSetMetaData target = dao.queryForRowSet("SELECT * FROM " + tableName + " WHERE 1 = 0").getMetaData();
		SqlRowSetMetaData source = dao.queryForRowSet("SELECT * FROM " + layerName + " WHERE 1 = 0").getMetaData();
		List<String> sourceNames = Arrays.asList(source.getColumnNames());
		List<String> fieldNameList = new ArrayList<String>();
		Map<String, Integer> fieldTypeMap = new HashMap<String, Integer>();
		// Keeps the target columns that also exist in the source, in target order, matched by
		// exact name. Each kept column's type is taken from the target so the batch setter can
		// bind values correctly.
		for (int i = 1; i <= target.getColumnCount(); i++) {
			String name = target.getColumnName(i);
			if (sourceNames.contains(name)) {
				fieldNameList.add(name);
				fieldTypeMap.put(name, target.getColumnType(i));
			}
		}
		// With no common columns the method returns -1 and leaves the target table untouched.
		if (fieldNameList.isEmpty()) {
			return new ResultInfo(-1);
		}
		String fields = StringUtils.listToString(fieldNameList, ",");
		// Strips a trailing comma, if any, so the column list can go straight into both SQL
		// statements.
		fields = fields.endsWith(",") ? fields.substring(0, fields.length() - 1) : fields;
		List<Map<String, Object>> rows = dao.queryForList("SELECT " + fields + " FROM " + layerName);
		// One placeholder per column; three columns give "?, ?, ?".
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < fieldNameList.size(); i++) {
			marks.append(", ?");
		}
		// The target is emptied before the batch insert, so it ends up holding only the copied
		// rows. Both steps share the method's transaction.
		dao.update("DELETE FROM " + tableName);
		dao.batchUpdate("INSERT INTO " + tableName + " (" + fields + ") VALUES (" + marks + ")",
				new LayerDataBatchSetter(this, rows, fieldNameList, fieldTypeMap));
		// The data is the number of rows read from the source.
		return new ResultInfo(0, null, rows.size());
	}

	/******************************************************************/
	/*************************** 架构管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getSchemaList() {
		return dao.getSchemaList();
	}

	public String addSchemaOrGroup(String pID, String type) {
		// The id is generated here and returned so the caller can select the new node.
		String id = StringUtils.makeUUID();
		dao.addSchemaOrGroup(id, pID, type);
		return id;
	}

	public void deleteSchemaOrGroup(String id, String type) {
		dao.deleteSchemaOrGroup(id, type);
	}

	public AppConfig getAppConfigInfo(String id) {
		return dao.getAppConfigInfo(id);
	}

	public void saveAppConfigInfo(AppConfig config) {
		dao.update("UPDATE GIS_APP_CONFIG SET CONFIGNAME = ?, CONFIGDESC = ?, PRINTSERVERID = ?, GEOMETRYSERVERID = ?, "
				+ "ANALYSISSERVERID = ?, TOOLBARSTYLE = ?, MENUBARSTYLE = ?, USEMASKLAYER = ?, MASKLAYERID = ? WHERE CONFIGID = ?",
				new Object[] {config.getConfigName(), config.getConfigDesc(), config.getPrintServerID(), config.getGeometryServerID(),
				config.getAnalysisServerID(), config.getToolBarStyle(), config.getMenuBarStyle(), config.getUseMaskLayer(),
				config.getMaskLayerID(), config.getConfigID()});
	}

	public List<TreeNode> getMaps4Schema() {
		return dao.getMaps4Schema();
	}

	public AppMap getMapForm4Schema(String configID) {
		return dao.getMapForm4Schema(configID);
	}

	public void saveAppMapInfo(AppMap appMap) {
		dao.saveAppMapInfo(appMap);
	}

	public void getAppLayerGrid(String themeID, String configID, Map<String, Object> result) {
		// Fills the caller's map in place with total and rows.
		grid(dao.getAppLayerGrid(themeID, configID), result);
	}

	public List<TreeNode> getAppLayerComboTree(String themeID, String configID) {
		return dao.getAppLayerComboTree(themeID, configID);
	}

	public void getHeatmapGrid(String layerID, String dateQueryName, Map<String, Object> result) {
		grid(dao.getHeatmapGrid(layerID, dateQueryName), result);
	}

	public List<Map<String, Object>> getHeatmapConfigureDate(String layerId) {
		// Only DATE and TIMESTAMP fields are offered as date columns for the heat map.
		return dao.queryForList("SELECT FIELDNAME, FIELDALIAS FROM GIS_FIELD WHERE LAYERID = ? AND FIELDTYPE IN ('DATE', 'TIMESTAMP') ORDER BY DISPORDER", layerId);
	}

	public void saveAppLayer(String configID, String layerIDs, Boolean checked) {
		String[] arrLayerIDs = split(layerIDs);
		// Only TRUE adds the layers. FALSE or null removes them together with their query detail
		// fields, and Boolean.TRUE.equals avoids unboxing a null.
		if (Boolean.TRUE.equals(checked)) {
			dao.saveAppLayer(configID, arrLayerIDs);
		} else {
			dao.deleteApplayer(configID, arrLayerIDs);
			dao.deleteQueryDetailField(configID, arrLayerIDs);
		}
	}

	public void updateAppLayer(String configID, String layerIDs, String field, Boolean checked) {
		// Sets the named column to 1 for TRUE and 0 for FALSE or null on every listed layer.
		dao.updateAppLayer(configID, field, split(layerIDs), Boolean.TRUE.equals(checked) ? 1 : 0);
	}

	/**
	 * 把专题的图层全部加入配置方案
	 */
	public void saveThemelayer4App(String configID, String themeID) {
		// ITEMTYPE <> 0 leaves out layer groups, since itemType 0 marks a group. The theme is
		// recorded on the config first, then its layers are added in display order.
		List<String> layerIDs = dao.queryForList("SELECT LAYERID FROM GIS_THEME_LAYER WHERE THEMEID = ? AND ITEMTYPE <> 0 ORDER BY DISPORDER",
				String.class, themeID);
		dao.update("UPDATE GIS_APP_CONFIG SET THEMEID = ? WHERE CONFIGID = ?", new Object[] {themeID, configID});
		dao.saveAppLayer(configID, layerIDs.toArray(new String[0]));
	}

	/**
	 * 根据配置ID构建地图程序的JSON配置
	 */
	public ResultInfo configToJson(String configID) {
		// The map form is loaded first because its theme id selects both the layer list and the
		// table of contents.
		AppMap appMap = dao.getMapForm4Schema(configID);
		// A LinkedHashMap keeps the keys in insertion order, so the serialized JSON lists the
		// sections in this order.
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("config", dao.getAppConfigInfo(configID));
		json.put("map", appMap);
		json.put("spatialReference", dao.getSpatialReference(configID));
		json.put("layers", dao.getAppLayerList(configID, appMap.getThemeID()));
		json.put("toc", dao.getAppMapToc(configID, appMap.getThemeID()));
		json.put("menus", dao.getAppMenuListForJSON(configID));
		json.put("buttons", dao.getAppButtonListForJSON(configID));
		json.put("widgets", dao.getAppWidgetListForJSON(configID));
		json.put("identifyLayers", dao.getAppIdentifyLayers(configID));
		json.put("editableLayers", dao.getEditableLayers(configID));
		json.put("workLayers", dao.getWorkLayers());
		// The JSON is returned as a string in the result's data with code 0.
		return new ResultInfo(0, null, StringUtils.serializeToJson(json));
	}

	/******************************************************************/
	/*************************** 菜单与控件 ***************************/
	/******************************************************************/
	public List<TreeNode> getMenuToolList(String configID) {
		// Rows with a null WIDGETTYPE are skipped, and the rest are mapped to tree nodes by UUID
		// and PARENTID.
		return dao.query("SELECT UUID, WIDGETNAME, PARENTID, WIDGETTYPE FROM GIS_APP_WIDGET WHERE CONFIGID = ? AND WIDGETTYPE IS NOT NULL ORDER BY DISPORDER",
				new Object[] {configID}, TREE_NODE_MAPPER);
	}

	public AppWidget getMenuToolForm(String uuid) {
		return dao.getMenuToolForm(uuid);
	}

	public List<Map<String, Object>> getWidgets4Schema(String type) {
		return dao.getWidgets4Schema(type);
	}

	public void deleteMenuTool(String uuid) {
		dao.deleteMenuTool(uuid);
	}

	public void saveToolInfo(AppWidget tool) {
		dao.update("UPDATE GIS_APP_WIDGET SET WIDGETNAME = ?, ICON = ?, SHOWTYPE = ?, POINTSYMBOL = ?, LINESYMBOL = ?, POLYGONSYMBOL = ?, "
				+ "BUFFERSYMBOL = ?, SELECTEDSYMBOL = ?, WIDGETSYMBOLTYPES = ? WHERE UUID = ?",
				new Object[] {tool.getWidgetName(), tool.getIcon(), tool.getShowType(), tool.getPointSymbol(), tool.getLineSymbol(),
				tool.getPolygonSymbol(), tool.getBufferSymbol(), tool.getSelectedSymbol(), tool.getWidgetSymbolTypes(),
				tool.getUuid()});
	}

	public AppWidget addMenuToolGroup(String configID, Integer type) {
		// A null parent id makes the new group a top-level entry.
		return dao.addMenuToolGroup(configID, type, null, StringUtils.makeUUID());
	}

	public List<?> addMenuTool(String configID, Integer type, String parentID, String[] widgetIDs, String[] widgetNames,
			String[] configTools, String[] pointSymbols, String[] lineSymbols, String[] polygonSymbols,
			String[] bufferSymbols, String[] selectedSymbols, String[] symbolTypes) {
		// One new UUID per widget id. All arrays are read in parallel by position, with widgetIDs
		// setting the count.
		Object[] uuids = new Object[widgetIDs.length];
		for (int i = 0; i < uuids.length; i++) {
			uuids[i] = StringUtils.makeUUID();
		}
		dao.addMenuTool(configID, type, parentID, uuids, widgetIDs, widgetNames, pointSymbols, lineSymbols,
				polygonSymbols, bufferSymbols, selectedSymbols);
		List<AppWidget> widgets = new ArrayList<AppWidget>();
		for (int i = 0; i < uuids.length; i++) {
			// The symbol types array may be shorter than widgetIDs; only positions that have a
			// type get a separate update. For example, three widgets with two types update widgets
			// 0 and 1 only.
			if (i < symbolTypes.length) {
				dao.update("UPDATE GIS_APP_WIDGET SET WIDGETSYMBOLTYPES = ? WHERE UUID = ?",
						new Object[] {symbolTypes[i], uuids[i]});
			}
			// Each new widget is read back so the caller receives the rows as stored.
			widgets.add(dao.getMenuToolForm((String) uuids[i]));
		}
		return widgets;
	}

	public AppWidget addMenuToolSep(String configID, Integer type, String parentID) {
		return dao.addMenuToolSep(configID, type, parentID, StringUtils.makeUUID());
	}

	public List<TreeNode> getAppWidgetList(String configID) {
		return dao.getAppWidgetList(configID);
	}

	public String addWidgetMap(String configID, String[] widgetIDs, String[] widgetNames, String[] configTools) {
		Object[] uuids = new Object[widgetIDs.length];
		for (int i = 0; i < uuids.length; i++) {
			uuids[i] = StringUtils.makeUUID();
		}
		dao.addWidgetMap(configID, uuids, widgetIDs, widgetNames);
		// The new UUIDs are returned comma-joined, e.g. "u1,u2", in widgetIDs order.
		return org.apache.commons.lang.StringUtils.join(uuids, ',');
	}

	public void deleteWidgetMap(String uuid) {
		dao.deleteWidgetMap(uuid);
	}

	public AppWidget getWidgetMapForm(String configID, String uuid) {
		return dao.getWidgetMapForm(configID, uuid);
	}

	public void saveWidgetMapInfo(AppWidget widget) {
		dao.update("UPDATE GIS_APP_WIDGET SET WIDGETNAME = ?, MARGINTOP = ?, MARGINBOTTOM = ?, MARGINLEFT = ?, MARGINRIGHT = ?, "
				+ "ICON = ?, SHOWTYPE = ? WHERE UUID = ?",
				new Object[] {widget.getWidgetName(), widget.getMarginTop(), widget.getMarginBottom(), widget.getMarginLeft(),
				widget.getMarginRight(), widget.getIcon(), widget.getShowType(), widget.getUuid()});
	}

	public ResultInfo saveWidgetConfigData(String uuid, String configData) {
		// CONFIGDATA is one free-form column per widget. Layer alpha stores layer ids in it, layer
		// swipe stores its show mode, and the zoom slider's checked scales are read from it.
		dao.update("UPDATE GIS_APP_WIDGET SET CONFIGDATA = ? WHERE UUID = ?", new Object[] {configData, uuid});
		return new ResultInfo(0);
	}

	public Map<String, Object> getWidgetConfigData(String uuid) {
		List<Map<String, Object>> rows = dao.queryForList("SELECT CONFIGDATA FROM GIS_APP_WIDGET WHERE UUID = ?", uuid);
		// An empty map means the widget has no row. Callers read the CONFIGDATA key from it.
		return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
	}

	public List<TreeNode> getWidgetItemList(String type) {
		return dao.getWidgetItemList(type, "DISPORDER");
	}

	/******************************************************************/
	/********************* 图层切换器与多视图窗口 *********************/
	/******************************************************************/
	public List<TreeNode> getAppLayerSwitcherList(String configID, String uuid, String type) {
		// The type string must be numeric; null or non-numeric text throws NumberFormatException.
		return dao.getAppLayerSwitcherList(configID, uuid, Integer.valueOf(type));
	}

	public AppLayerSwitcher getAppLayerSwitcherInfo(String switcherID) {
		return dao.getAppLayerSwitcherInfo(switcherID);
	}

	public List<KeyValue> getThumbnails() {
		return dao.getThumbnails();
	}

	public String addSwitcher(String configID, String uuid, String type, String parentID) {
		// A new switcher id is generated, and only that id is returned.
		return dao.addSwitcher(configID, uuid, StringUtils.makeUUID(), type, parentID).getSwitcherID();
	}

	public void deleteSwitcher(String switcherID) {
		// Removes the switcher and its direct children only; rows nested deeper are not matched.
		dao.update("DELETE FROM GIS_APP_LAYER_SWITCHER WHERE SWITCHERID = ? OR PARENTID = ?",
				new Object[] {switcherID, switcherID});
	}

	public void saveSwitcherInfo(AppLayerSwitcher form) {
		dao.update("UPDATE GIS_APP_LAYER_SWITCHER SET SWITCHERNAME = ?, LAYERS = ?, THUMBNAIL = ?, DISPORDER = ? WHERE SWITCHERID = ?",
				new Object[] {form.getSwitcherName(), form.getLayers(), form.getThumbnail(), form.getDisporder(), form.getSwitcherID()});
	}

	public List<TreeNode> getAppMultiWindowList(String configID, String uuid) {
		return dao.getAppMultiWindowList(configID, uuid);
	}

	public AppMultiWindow getMultiWindowInfo(String multiWindowID) {
		return dao.getMultiWindowInfo(multiWindowID);
	}

	public Object addMultiWindow(String configID, String uuid) {
		return dao.addMultiWindow(configID, uuid, StringUtils.makeUUID());
	}

	public void deleteMultiWindow(String multiWindowID) {
		dao.update("DELETE FROM GIS_APP_MULTI_WINDOW WHERE MULTIWINDOWID = ?", new Object[] {multiWindowID});
	}

	public void saveMultiWinInfo(AppMultiWindow form) {
		dao.update("UPDATE GIS_APP_MULTI_WINDOW SET MULTIWINDOWNAME = ?, WINDOWSPLIT = ?, LAYERS1 = ?, LAYERS2 = ?, LAYERS3 = ?, "
				+ "LAYERS4 = ?, DISPORDER = ?, REPORTID = ? WHERE MULTIWINDOWID = ?",
				new Object[] {form.getMultiWindowName(), form.getWindowSplit(), form.getLayers1(), form.getLayers2(), form.getLayers3(),
				form.getLayers4(), form.getDisporder(), form.getReportID(), form.getMultiWindowID()});
	}

	/**
	 * 把选中的图层写入指定表的图层字段
	 */
	public Integer saveLayers4Advance(String configID, String table, String layerField, String primaryKey, String layers,
			String primaryValue, String themeID) {
		// The table, column and key names are formatted directly into the SQL, while the layer
		// list and key value are bound as parameters. Callers must pass real identifiers.
		return dao.update(String.format("UPDATE %s SET %s = ? WHERE %s = ?", table, layerField, primaryKey), new Object[] {layers, primaryValue});
	}

	public List<TreeNode> getAppLayerList4Advance(String themeID, String primaryValue, String table, String primaryKey,
			String layerField) {
		return dao.getAppLayerList4Advance(themeID, primaryValue, table, primaryKey, layerField);
	}

	public List<TreeNode> getAppLayerList4LayerAlpha(String configID, String themeID, String uuid) {
		// Layers listed in the widget's CONFIGDATA come back checked.
		return markChecked(dao.getAppLayerComboTree(themeID, configID),
				ValueUtils.getString(getWidgetConfigData(uuid), "CONFIGDATA"));
	}

	public void saveLayers4LayerAlpha(String configID, String uuid, String layers) {
		// The chosen layer ids are stored as the widget's CONFIGDATA.
		saveWidgetConfigData(uuid, layers);
	}

	public Map<String, Object> getLayerSwipeInfo(String configID, String uuid) {
		// A fresh map is used so the uuid and configID keys can be added next to CONFIGDATA.
		Map<String, Object> info = new HashMap<String, Object>(getWidgetConfigData(uuid));
		info.put("uuid", uuid);
		info.put("configID", configID);
		return info;
	}

	public ResultInfo saveLayerSwipeInfo(String uuid, int showMode) {
		// The mode is stored as its decimal text, e.g. 2 becomes "2".
		return saveWidgetConfigData(uuid, String.valueOf(showMode));
	}

	/******************************************************************/
	/*********************** 区域导航、缩放条、图例 *******************/
	/******************************************************************/
	public void getZoneNaviForm(String uuid, Map<String, String> map) {
		dao.getZoneNaviForm(uuid, map);
	}

	public void getZoomSliderForm(String uuid, Map<String, String> map) {
		dao.getZoomSliderForm(uuid, map);
	}

	public List<TreeNode> getZoomSliderScaleList(String configID, String widgetID) {
		// Lists the scales of the config's zoom level type from largest to smallest. The SCALE
		// column becomes the node id, so a checked entry in CONFIGDATA must match the scale's text
		// exactly.
		List<TreeNode> nodes = dao.query("SELECT L.SCALE, L.LABEL, L.LEVELTYPEID, L.RESOLUTION FROM GIS_ZOOM_LEVEL L, GIS_APP_CONFIG C "
				+ "WHERE L.LEVELTYPEID = C.ZOOMLEVELTYPEID AND C.CONFIGID = ? ORDER BY L.SCALE DESC",
				new Object[] {configID}, TREE_NODE_MAPPER);
		return markChecked(nodes, ValueUtils.getString(getWidgetConfigData(widgetID), "CONFIGDATA"));
	}

	public AppLegend getLegendForm(String uuid) {
		return dao.getLegendForm(uuid);
	}

	public void saveLegendForm(AppLegend legend) {
		// One argument array serves both statements because both list the columns in the same
		// order, with UUID last.
		Object[] args = {legend.getConfigID(), legend.getColumns(), legend.getWidth(), legend.getHeight(),
				legend.getShowLayerName(), legend.getLayers(), legend.getUuid()};
		// When the update touches no row, the legend does not exist yet and is inserted, so saving
		// doubles as creating.
		if (dao.update("UPDATE GIS_APP_LEGEND SET CONFIGID = ?, COLUMNS = ?, WIDTH = ?, HEIGHT = ?, SHOWLAYERNAME = ?, LAYERS = ? WHERE UUID = ?", args) == 0) {
			dao.update("INSERT INTO GIS_APP_LEGEND (CONFIGID, COLUMNS, WIDTH, HEIGHT, SHOWLAYERNAME, LAYERS, UUID) VALUES (?, ?, ?, ?, ?, ?, ?)", args);
		}
	}

	public List<KeyValue> getServerIDs() {
		return dao.getServerIDs();
	}

	/******************************************************************/
	/**************************** 专题管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getThemeList() {
		return dao.getThemeList();
	}

	public Theme getThemeInfoByID(String themeID) {
		return first(dao.query("SELECT THEMEID, THEMENAME, PARENTID, ITEMTYPE FROM GIS_THEME WHERE THEMEID = ?",
				new Object[] {themeID}, new BeanPropertyRowMapper<Theme>(Theme.class)));
	}

	public ResultInfo saveThemeInfo(Theme theme) {
		dao.update("UPDATE GIS_THEME SET THEMENAME = ?, PARENTID = ? WHERE THEMEID = ?",
				new Object[] {theme.getThemeName(), theme.getParentID(), theme.getThemeID()});
		return new ResultInfo(0);
	}

	public ResultInfo addThemeOrGroup(String parentID, Integer itemType) {
		String themeID = StringUtils.makeUUID();
		// The new theme is named after its own id until renamed, and goes last in display order.
		dao.update("INSERT INTO GIS_THEME (THEMEID, THEMENAME, PARENTID, ITEMTYPE, DISPORDER) VALUES (?, ?, ?, ?, ?)",
				new Object[] {themeID, themeID, parentID, itemType, nextDispOrder("GIS_THEME")});
		return new ResultInfo(0, null, themeID);
	}

	public ResultInfo delThemeOrGroup(String themeID) {
		dao.delThemeOrGroup(themeID);
		return new ResultInfo(0);
	}

	public List<TreeNode> getThemeLayerList(String themeID) {
		return dao.getThemeLayerList(themeID);
	}

	public ThemeLayer getThemeLayerInfoByID(String themeID, String layerID) {
		return first(dao.query("SELECT THEMEID, LAYERID, LAYERDISPNAME, ITEMTYPE, PARENTID FROM GIS_THEME_LAYER WHERE THEMEID = ? AND LAYERID = ?",
				new Object[] {themeID, layerID}, new BeanPropertyRowMapper<ThemeLayer>(ThemeLayer.class)));
	}

	public List<TreeNode> getLayerForSelect(String themeID) {
		return dao.getLayerForSelect(themeID);
	}

	public void addThemeLayerOrGroup(String[] layerDispNames, Integer itemType, String parentID, String themeID,
			String[] layerIDs, ResultInfo result) {
		// itemType 0 is a layer group, which has no real layer behind it. One generated id
		// replaces the given layer ids, and the caller receives it through the result data.
		if (itemType != null && itemType == 0) {
			// 图层分组没有图层，以新的id保存
			layerIDs = new String[] {StringUtils.makeUUID()};
		}
		dao.addThemeLayers(layerDispNames, layerIDs, itemType, parentID, themeID);
		result.setCode(0);
		result.setData(layerIDs);
	}

	public ResultInfo delThemeLayerOrGroup(String themeID, String layerID) {
		dao.delThemeLayerOrGroup(themeID, layerID);
		return new ResultInfo(0);
	}

	public ResultInfo saveThemeLayerInfo(ThemeLayer layer) {
		dao.update("UPDATE GIS_THEME_LAYER SET LAYERDISPNAME = ?, PARENTID = ? WHERE THEMEID = ? AND LAYERID = ?",
				new Object[] {layer.getLayerDispName(), layer.getParentID(), layer.getThemeID(), layer.getLayerID()});
		return new ResultInfo(0);
	}

	/**
	 * 把剪切的专题图层粘贴到新的父节点下
	 */
	public ResultInfo pasteThemeLayer(String themeID, String layerID, String parentID) {
		// Moves the layer by changing its parent within the same theme.
		int count = dao.update("UPDATE GIS_THEME_LAYER SET PARENTID = ? WHERE THEMEID = ? AND LAYERID = ?",
				new Object[] {parentID, themeID, layerID});
		// Code 0 only when exactly one row moved; -1 when nothing matched.
		return new ResultInfo(count == 1 ? 0 : -1);
	}

	/******************************************************************/
	/**************************** 空间区域 ****************************/
	/******************************************************************/
	public List<TreeNode> getSpatialZoneList(String themeID) {
		return dao.getSpatialZoneList(themeID);
	}

	public SpatialZone getSpatialZoneInfoByID(String zoneID) {
		return first(dao.query("SELECT ZONEID, ZONENAME, THEMEID, ZONEDATA, ZONETYPE, DISPORDER FROM GIS_SPATIAL_ZONE WHERE ZONEID = ?",
				new Object[] {zoneID}, new BeanPropertyRowMapper<SpatialZone>(SpatialZone.class)));
	}

	public ResultInfo addSpatialZone(String themeID) {
		String zoneID = StringUtils.makeUUID();
		// The zone name starts out equal to its id and the zone goes last in display order.
		dao.update("INSERT INTO GIS_SPATIAL_ZONE (ZONEID, ZONENAME, THEMEID, DISPORDER) VALUES (?, ?, ?, ?)",
				new Object[] {zoneID, zoneID, themeID, nextDispOrder("GIS_SPATIAL_ZONE")});
		return new ResultInfo(0, null, zoneID);
	}

	public ResultInfo delSpatialZone(String zoneID) {
		// Query and statistics links to the zone are deleted before the zone itself.
		dao.update("DELETE FROM GIS_QUERY_ZONE WHERE ZONEID = ?", new Object[] {zoneID});
		dao.update("DELETE FROM GIS_STAT_ZONE WHERE ZONEID = ?", new Object[] {zoneID});
		dao.update("DELETE FROM GIS_SPATIAL_ZONE WHERE ZONEID = ?", new Object[] {zoneID});
		return new ResultInfo(0);
	}

	public ResultInfo saveSpatialZoneInfo(SpatialZone zone) {
		dao.update("UPDATE GIS_SPATIAL_ZONE SET ZONENAME = ?, ZONEDATA = ?, ZONETYPE = ?, DISPORDER = ? WHERE ZONEID = ?",
				new Object[] {zone.getZoneName(), zone.getZoneData(), zone.getZoneType(), zone.getDispOrder(), zone.getZoneID()});
		return new ResultInfo(0);
	}

	/** 区域类型所在的表与主键：查询或统计 */
	private static String[] zoneTypeTable(String src) {
		// "stat" selects the statistics tables; anything else, including null, selects the query
		// tables. Index 0 is the owner table, 1 its key column and 2 the zone link table.
		return "stat".equals(src) ? new String[] {"GIS_STAT", "STATID", "GIS_STAT_ZONE"}
				: new String[] {"GIS_QUERY", "QUERYID", "GIS_QUERY_ZONE"};
	}

	public void saveSpatialZoneTypes(String pID, String src, String types) {
		dao.saveSpatialZoneTypes(zoneTypeTable(src)[0], "ZONETYPES", pID, types);
	}

	public void getSpatialZoneTypes(String pID, String src, ResultInfo result) {
		String[] table = zoneTypeTable(src);
		result.setCode(0);
		// The data is null when no owner row has this id.
		result.setData(first(dao.queryForList(String.format("SELECT ZONETYPES FROM %s WHERE %s = ?", table[0], table[1]),
				String.class, pID)));
	}

	public void batchDelSpatialZone(String pID, String src) {
		String[] table = zoneTypeTable(src);
		// Removes every zone link of the given query or statistic; the zones themselves remain.
		dao.update(String.format("DELETE FROM %s WHERE %s = ?", table[2], table[1]), new Object[] {pID});
	}

	public List<TreeNode> getCantonZoneList(String id) {
		// A blank id loads the top-level cantons, and any other id loads that canton's direct
		// children, so the tree is loaded one level at a time.
		List<Canton> cantons = org.apache.commons.lang.StringUtils.isBlank(id)
				? dao.query("SELECT ZONEID, ZONENAME, PARENTID, DISPORDER FROM GIS_CANTON WHERE PARENTID IS NULL ORDER BY DISPORDER",
						new BeanPropertyRowMapper<Canton>(Canton.class))
				: dao.query("SELECT ZONEID, ZONENAME, PARENTID, DISPORDER FROM GIS_CANTON WHERE PARENTID = ? ORDER BY DISPORDER",
						new Object[] {id}, new BeanPropertyRowMapper<Canton>(Canton.class));
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (Canton canton : cantons) {
			nodes.add(canton.toTreeNode());
		}
		return nodes;
	}

	/**
	 * 专题的空间区域，已关联的区域勾选
	 */
	private List<TreeNode> getZoneNodes(List<SpatialZone> zones, String linkSql, String linkID) {
		// The linked zone ids are read once, and each zone is then checked by membership in that
		// list.
		List<String> linked = dao.queryForList(linkSql, String.class, linkID);
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (SpatialZone zone : zones) {
			TreeNode node = zone.toTreeNode();
			node.setChecked(linked.contains(zone.getZoneID()));
			nodes.add(node);
		}
		return nodes;
	}

	/******************************************************************/
	/**************************** 层级管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getZoomLevelTypeList() {
		return dao.getZoomLevelTypeList();
	}

	public ZoomLevelType getZoomLevelTypeInfo(String levelTypeID) {
		return first(dao.query("SELECT LEVELTYPEID, LEVELTYPENAME, PROPERTY FROM GIS_ZOOM_LEVEL_TYPE WHERE LEVELTYPEID = ?",
				new Object[] {levelTypeID}, new BeanPropertyRowMapper<ZoomLevelType>(ZoomLevelType.class)));
	}

	public ResultInfo addZoomLevelTypeInfo(Integer property) {
		String levelTypeID = StringUtils.makeUUID();
		dao.update("INSERT INTO GIS_ZOOM_LEVEL_TYPE (LEVELTYPEID, LEVELTYPENAME, PROPERTY) VALUES (?, ?, ?)",
				new Object[] {levelTypeID, levelTypeID, property});
		return new ResultInfo(0, null, levelTypeID);
	}

	public ResultInfo delZoomLevelTypeInfo(String levelTypeID) {
		// Levels are deleted before their type so no level is left without a type.
		dao.update("DELETE FROM GIS_ZOOM_LEVEL WHERE LEVELTYPEID = ?", new Object[] {levelTypeID});
		dao.update("DELETE FROM GIS_ZOOM_LEVEL_TYPE WHERE LEVELTYPEID = ?", new Object[] {levelTypeID});
		return new ResultInfo(0);
	}

	public ResultInfo saveZoomLevelTypeInfo(ZoomLevelType type) {
		dao.update("UPDATE GIS_ZOOM_LEVEL_TYPE SET LEVELTYPENAME = ?, PROPERTY = ? WHERE LEVELTYPEID = ?",
				new Object[] {type.getLevelTypeName(), type.getProperty(), type.getLevelTypeID()});
		return new ResultInfo(0);
	}

	public Map<String, Object> getZoomItem(String levelTypeID) {
		return grid(dao.getZoomLevelItemGrid(levelTypeID), new HashMap<String, Object>());
	}

	/**
	 * 新增一个缩放级别，比例尺取现有最大值加一
	 */
	public ResultInfo addZoomLevelItem(String levelTypeID) {
		// The new scale is one more than the current maximum, e.g. 5000 gives 5001, or 1 for an
		// empty type. It is returned so the grid can show the new row, which is keyed by type and
		// scale.
		Double scale = dao.queryForObject("SELECT COALESCE(MAX(SCALE), 0) + 1 FROM GIS_ZOOM_LEVEL WHERE LEVELTYPEID = ?",
				Double.class, levelTypeID);
		dao.update("INSERT INTO GIS_ZOOM_LEVEL (LEVELTYPEID, SCALE) VALUES (?, ?)", new Object[] {levelTypeID, scale});
		return new ResultInfo(0, null, scale);
	}

	public ResultInfo saveZoomLevelItem(String levelTypeID, Double oldScale, Double newScale, String resolution, String label) {
		return dao.saveZoomLevelItem(levelTypeID, oldScale, newScale, resolution, label);
	}

	public ResultInfo delZoomLevelItem(String levelTypeID, String scale) {
		// The scale text must parse as a Double, and only a row with the exact same value is
		// deleted.
		dao.update("DELETE FROM GIS_ZOOM_LEVEL WHERE LEVELTYPEID = ? AND SCALE = ?",
				new Object[] {levelTypeID, Double.valueOf(scale)});
		return new ResultInfo(0);
	}

	/******************************************************************/
	/**************************** 查询管理 ****************************/
	/******************************************************************/
	public List<TreeNode> getQueryList(String configID, String widgetID) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (Query query : dao.query("SELECT QUERYID, CONFIGID, QUERYNAME, QUERYTYPE, DISPORDER, WIDGETID FROM GIS_QUERY "
				+ "WHERE CONFIGID = ? AND WIDGETID = ? ORDER BY DISPORDER",
				new Object[] {configID, widgetID}, new BeanPropertyRowMapper<Query>(Query.class))) {
			nodes.add(query.toTreeNode());
		}
		return nodes;
	}

	public ResultInfo addQuery(String configID, String widgetID, int queryType) {
		String queryID = StringUtils.makeUUID();
		// The query name starts out equal to its id and the query goes last in display order.
		dao.update("INSERT INTO GIS_QUERY (QUERYID, CONFIGID, QUERYNAME, QUERYTYPE, DISPORDER, WIDGETID) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] {queryID, configID, queryID, queryType, nextDispOrder("GIS_QUERY"), widgetID});
		return new ResultInfo(0, null, queryID);
	}

	public Query getQueryBasicInfo(String queryID) {
		return first(dao.query("SELECT QUERYID, CONFIGID, QUERYNAME, QUERYTYPE, DISPORDER, WIDGETID FROM GIS_QUERY WHERE QUERYID = ?",
				new Object[] {queryID}, new BeanPropertyRowMapper<Query>(Query.class)));
	}

	public ResultInfo saveQueryBasicInfo(Query query) {
		dao.update("UPDATE GIS_QUERY SET QUERYNAME = ?, QUERYTYPE = ?, DISPORDER = ? WHERE QUERYID = ?",
				new Object[] {query.getQueryName(), query.getQueryType(), query.getDispOrder(), query.getQueryID()});
		return new ResultInfo(0);
	}

	public ResultInfo delQuery(String queryID) {
		// Zone, canton and field links are deleted before the query row.
		dao.update("DELETE FROM GIS_QUERY_ZONE WHERE QUERYID = ?", new Object[] {queryID});
		dao.update("DELETE FROM GIS_QUERY_CANTON WHERE QUERYID = ?", new Object[] {queryID});
		dao.update("DELETE FROM GIS_QUERY_FIELD WHERE QUERYID = ?", new Object[] {queryID});
		dao.update("DELETE FROM GIS_QUERY WHERE QUERYID = ?", new Object[] {queryID});
		return new ResultInfo(0);
	}

	public List<TreeNode> getQuerySpatialZoneList(String configID, String queryID, String zoneType) {
		// Offers only zones of the given type that belong to the theme of the config.
		List<SpatialZone> zones = dao.query("SELECT Z.ZONEID, Z.ZONENAME, Z.THEMEID, Z.ZONETYPE, Z.DISPORDER FROM GIS_SPATIAL_ZONE Z, GIS_APP_CONFIG C "
				+ "WHERE Z.THEMEID = C.THEMEID AND C.CONFIGID = ? AND Z.ZONETYPE = ? ORDER BY Z.DISPORDER",
				new Object[] {configID, zoneType}, new BeanPropertyRowMapper<SpatialZone>(SpatialZone.class));
		return getZoneNodes(zones, "SELECT ZONEID FROM GIS_QUERY_ZONE WHERE QUERYID = ?", queryID);
	}

	public ResultInfo addOrDelQuerySpatialZone(String configID, String queryID, String zoneID, String type, Integer dispOrder) {
		dao.addOrDelQuerySpatialZone(configID, queryID, zoneID, type, dispOrder);
		return new ResultInfo(0);
	}

	public ResultInfo getQueryCantonZone(String queryID) {
		return new ResultInfo(0, null, dao.getQueryCantonZone(queryID));
	}

	public ResultInfo saveQueryCantonZone(String queryID, String zoneID) {
		dao.saveQueryCantonZone(queryID, zoneID);
		return new ResultInfo(0);
	}

	public ResultInfo delQueryCantonZone(String queryID) {
		dao.update("DELETE FROM GIS_QUERY_CANTON WHERE QUERYID = ?", new Object[] {queryID});
		return new ResultInfo(0);
	}

	public void getFieldGrid4Query(String themeID, String configID, String queryID, Map<String, Object> result) {
		grid(dao.getFieldGrid4Query(themeID, configID, queryID), result);
	}

	public void saveQueryFieldInfo(String configID, String queryID, String layerID, String fieldIDs, Boolean checked,
			ResultInfo result, String widgetType) {
		// Only TRUE adds the field links. FALSE or null removes them.
		if (Boolean.TRUE.equals(checked)) {
			dao.saveQueryFieldInfo(queryID, layerID, split(fieldIDs));
		} else {
			dao.deleteQueryFieldInfo(queryID, layerID, split(fieldIDs));
		}
		result.setCode(0);
	}

	public void updateQueryFieldInfo(String field, String queryID, String layerID, String fieldIDs, Boolean checked,
			String widgetType) {
		dao.updateQueryFieldInfo(queryID, layerID, field, split(fieldIDs), Boolean.TRUE.equals(checked) ? 1 : 0);
	}

	/******************************************************************/
	/**************************** 统计区域 ****************************/
	/******************************************************************/
	public List<TreeNode> getStatSpatialZoneList(String statID, String themeID) {
		List<SpatialZone> zones = dao.query("SELECT ZONEID, ZONENAME, THEMEID, ZONETYPE, DISPORDER FROM GIS_SPATIAL_ZONE WHERE THEMEID = ? ORDER BY DISPORDER",
				new Object[] {themeID}, new BeanPropertyRowMapper<SpatialZone>(SpatialZone.class));
		return getZoneNodes(zones, "SELECT ZONEID FROM GIS_STAT_ZONE WHERE STATID = ?", statID);
	}

	public ResultInfo addOrDelStatSpatialZone(String statID, String zoneID, String type, Integer dispOrder) {
		// The link is always deleted first, so re-adding does not duplicate it. Type "del" stops
		// there, and any other type re-inserts the link with the given order.
		dao.update("DELETE FROM GIS_STAT_ZONE WHERE STATID = ? AND ZONEID = ?", new Object[] {statID, zoneID});
		if (!"del".equals(type)) {
			dao.update("INSERT INTO GIS_STAT_ZONE (STATID, ZONEID, DISPORDER) VALUES (?, ?, ?)",
					new Object[] {statID, zoneID, dispOrder});
		}
		return new ResultInfo(0);
	}

	public ResultInfo getStatCantonZone(String statID) {
		return new ResultInfo(0, null, dao.getStatCantonZone(statID));
	}

	public ResultInfo saveStatCantonZone(String statID, String zoneID) {
		// The statistic keeps a single canton: any earlier link is replaced.
		dao.update("DELETE FROM GIS_STAT_CANTON WHERE STATID = ?", new Object[] {statID});
		dao.update("INSERT INTO GIS_STAT_CANTON (STATID, ZONEID) VALUES (?, ?)", new Object[] {statID, zoneID});
		return new ResultInfo(0);
	}

	public ResultInfo delStatCantonZone(String statID) {
		dao.update("DELETE FROM GIS_STAT_CANTON WHERE STATID = ?", new Object[] {statID});
		return new ResultInfo(0);
	}

	/******************************************************************/
	/**************************** 坐标文件 ****************************/
	/******************************************************************/
	public ResultInfo readCoordinateFile(MultipartFile file) throws IOException {
		// The uploaded bytes are decoded as UTF-8 and returned as text, unchanged.
		return new ResultInfo(0, null, new String(file.getBytes(), "UTF-8"));
	}

	/**
	 * 把坐标内容写入空间区域或行政区域
	 */
	public ResultInfo uploadCoordinateData(String spatialZoneID, String cantonZoneID, String importType, String content) {
		// A non-blank spatial zone id takes precedence; otherwise the canton id is used. The code
		// is 0 only when exactly one row changed.
		int count = org.apache.commons.lang.StringUtils.isNotBlank(spatialZoneID)
				? dao.update("UPDATE GIS_SPATIAL_ZONE SET ZONEDATA = ? WHERE ZONEID = ?", new Object[] {content, spatialZoneID})
				: dao.update("UPDATE GIS_CANTON SET ZONEDATA = ? WHERE ZONEID = ?", new Object[] {content, cantonZoneID});
		return new ResultInfo(count == 1 ? 0 : -1);
	}

	/******************************************************************/
	/**************************** 地图打印 ****************************/
	/******************************************************************/
	public List<TreeNode> getMapreportList() {
		return dao.getMapreportList();
	}

	public List<TreeNode> getMapreportList4Advance(String uuid) {
		return dao.getMapreportList4Advance(uuid);
	}

	public Integer addMapreport() {
		// The new report id is one more than the highest id, or 1 when there are none, and its
		// name starts as the id's text.
		int reportID = dao.queryForObject("SELECT COALESCE(MAX(REPORTID), 0) + 1 FROM GIS_MAP_REPORT", Integer.class);
		dao.update("INSERT INTO GIS_MAP_REPORT (REPORTID, REPORTNAME) VALUES (?, ?)",
				new Object[] {reportID, String.valueOf(reportID)});
		return reportID;
	}

	public void deleteMapreport(String reportID) {
		dao.deleteMapreport(reportID);
	}

	public void getReportParams(Integer reportID, Map<String, Object> map) {
		grid(dao.getReportParams(reportID), map);
	}

	public List<Map<String, Object>> getAllTable4Mapreport(Integer bizID) {
		return dao.getAllTable4Mapreport(bizID);
	}

	public List<KeyValue> getAllField4Mapreport(Integer tableID) {
		return dao.getAllField4Mapreport(tableID);
	}

	public void saveOrAddParams4Mapreport(ReportParameter param) {
		// The parameter id sits last in the array, matching the WHERE clause of the update and the
		// last insert column.
		Object[] args = {param.getReportID(), param.getBizID(), param.getTableName(), param.getFieldName(),
				param.getFieldDispName(), param.getDefaultValue(), param.getDisporder(), param.getParameterID()};
		if (org.apache.commons.lang.StringUtils.isBlank(param.getParameterID())) {
			// A blank parameter id means a new parameter: a UUID fills that last slot and the row
			// is inserted.
			args[7] = StringUtils.makeUUID();
			dao.update("INSERT INTO GIS_REPORT_PARAMETER (REPORTID, BIZID, TABLENAME, FIELDNAME, FIELDDISPNAME, DEFAULTVALUE, DISPORDER, PARAMETERID) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", args);
		} else {
			dao.update("UPDATE GIS_REPORT_PARAMETER SET REPORTID = ?, BIZID = ?, TABLENAME = ?, FIELDNAME = ?, FIELDDISPNAME = ?, "
					+ "DEFAULTVALUE = ?, DISPORDER = ? WHERE PARAMETERID = ?", args);
		}
	}

	public void deleteParams4Mapreport(String parameterID) {
		dao.update("DELETE FROM GIS_REPORT_PARAMETER WHERE PARAMETERID = ?", new Object[] {parameterID});
	}

	/******************************************************************/
	/*************************** 掩膜图层过滤 *************************/
	/******************************************************************/
	public List<TreeNode> getMaskLayerFilterList(String layerID) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (MaskLayerFilter filter : dao.query("SELECT FILTERID, LAYERID, FILTERNAME, FILTERSQL FROM GIS_MASK_LAYER_FILTER WHERE LAYERID = ?",
				new Object[] {layerID}, new BeanPropertyRowMapper<MaskLayerFilter>(MaskLayerFilter.class))) {
			nodes.add(filter.toTreeNode());
		}
		return nodes;
	}

	public List<TreeNode> getMaskLayerFilterRoleList(String filterID) {
		// ROLEID fills both the id and the text, FILTERID becomes the parent, and NULL fills the
		// node-type column to match the mapper's four columns.
		return dao.query("SELECT ROLEID, ROLEID, FILTERID, NULL FROM GIS_MASK_LAYER_ROLE WHERE FILTERID = ?",
				new Object[] {filterID}, TREE_NODE_MAPPER);
	}

	public ResultInfo addMaskLayerFilter(String layerID) {
		MaskLayerFilter filter = new MaskLayerFilter();
		filter.setFilterID(StringUtils.makeUUID());
		// The filter name starts out equal to the new id, and the new node is returned for the
		// tree.
		filter.setFilterName(filter.getFilterID());
		filter.setLayerID(layerID);
		dao.update("INSERT INTO GIS_MASK_LAYER_FILTER (FILTERID, LAYERID, FILTERNAME) VALUES (?, ?, ?)",
				new Object[] {filter.getFilterID(), layerID, filter.getFilterName()});
		return new ResultInfo(0, null, filter.toTreeNode());
	}

	public ResultInfo saveMaskLayerFilter(MaskLayerFilter filter) {
		dao.update("UPDATE GIS_MASK_LAYER_FILTER SET FILTERNAME = ?, FILTERSQL = ? WHERE FILTERID = ?",
				new Object[] {filter.getFilterName(), filter.getFilterSql(), filter.getFilterID()});
		return new ResultInfo(0);
	}

	public ResultInfo delMaskLayerFilter(String filterID, String layerID) {
		// Role links go before the filter row.
		dao.update("DELETE FROM GIS_MASK_LAYER_ROLE WHERE FILTERID = ?", new Object[] {filterID});
		dao.update("DELETE FROM GIS_MASK_LAYER_FILTER WHERE FILTERID = ? AND LAYERID = ?", new Object[] {filterID, layerID});
		return new ResultInfo(0);
	}

	public MaskLayerFilter getMaskLayerFilterInfo(String filterID) {
		return first(dao.query("SELECT FILTERID, LAYERID, FILTERNAME, FILTERSQL FROM GIS_MASK_LAYER_FILTER WHERE FILTERID = ?",
				new Object[] {filterID}, new BeanPropertyRowMapper<MaskLayerFilter>(MaskLayerFilter.class)));
	}

	public ResultInfo saveMaskLayerRoleList(String filterID, String roleList) {
		// Replaces the whole role set. A blank list deletes all links and batches nothing.
		dao.update("DELETE FROM GIS_MASK_LAYER_ROLE WHERE FILTERID = ?", new Object[] {filterID});
		List<Object[]> args = new ArrayList<Object[]>();
		for (String roleID : split(roleList)) {
			args.add(new Object[] {filterID, roleID});
		}
		dao.batchUpdate("INSERT INTO GIS_MASK_LAYER_ROLE (FILTERID, ROLEID) VALUES (?, ?)", args);
		return new ResultInfo(0);
	}

	public List<Map<String, Object>> getMaskLayerList() {
		return dao.queryForList("SELECT LAYERID, LAYERNAME, FILTERSQL FROM GIS_LAYER WHERE MASKLAYER = 1 ORDER BY DISPORDER");
	}

	/******************************************************************/
	/**************************** 业务地图 ****************************/
	/******************************************************************/
	public List<TreeNode> getBizMapTree() {
		// ISGROUP fills the node-type column, so groups and maps differ only by that value.
		return dao.query("SELECT UUID, CONFIGNAME, PARENTID, ISGROUP FROM GIS_BIZ_MAP ORDER BY DISPORDER", TREE_NODE_MAPPER);
	}

	public BizMap getBizMapInfo(String uuid) {
		return first(dao.query("SELECT * FROM GIS_BIZ_MAP WHERE UUID = ?", new Object[] {uuid},
				new BeanPropertyRowMapper<BizMap>(BizMap.class)));
	}

	public ResultInfo addBizMapOrGroup(String parentID, String type) {
		String uuid = StringUtils.makeUUID();
		dao.update("INSERT INTO GIS_BIZ_MAP (UUID, CONFIGNAME, PARENTID, ISGROUP, DISPORDER) VALUES (?, ?, ?, ?, ?)",
				new Object[] {uuid, uuid, parentID, "group".equals(type) ? 1 : 0, nextDispOrder("GIS_BIZ_MAP")});
		return new ResultInfo(0, null, uuid);
	}

	public ResultInfo delBizMapOrGroup(String uuid) {
		// Field mappings of the node and of its direct children are deleted first. Then the node
		// and its direct children are deleted; deeper descendants are not matched.
		dao.update("DELETE FROM GIS_BIZ_MAP_FIELD WHERE BIZMAPUUID = ? OR BIZMAPUUID IN (SELECT UUID FROM GIS_BIZ_MAP WHERE PARENTID = ?)",
				new Object[] {uuid, uuid});
		dao.update("DELETE FROM GIS_BIZ_MAP WHERE UUID = ? OR PARENTID = ?", new Object[] {uuid, uuid});
		return new ResultInfo(0);
	}

	public ResultInfo saveBizMapInfo(BizMap map) {
		dao.update("UPDATE GIS_BIZ_MAP SET CONFIGNAME = ?, PARENTID = ?, BIZID = ?, LAYERID = ?, TABLEID = ?, XFIELD = ?, YFIELD = ?, "
				+ "TYPEFIELD = ?, TIPFIELD = ?, LOCATEMODE = ?, LOCATETABLEID = ?, LOCATEFIELD = ?, LOCATELAYERFIELD = ?, "
				+ "GISTABLENAME = ?, COORDFORMAT = ?, DISPORDER = ? WHERE UUID = ?",
				new Object[] {map.getConfigName(), map.getParentID(), map.getBizID(), map.getLayerID(), map.getTableID(), map.getxField(),
				map.getyField(), map.getTypeField(), map.getTipField(), map.getLocateMode(), map.getLocateTableID(),
				map.getLocateField(), map.getLocateLayerField(), map.getGisTableName(), map.getCoordFormat(),
				map.getDisporder(), map.getUuid()});
		return new ResultInfo(0);
	}

	public List<Map<String, Object>> getBizMapLayer() {
		return dao.queryForList("SELECT LAYERID, LAYERNAME, TABLENAME FROM GIS_LAYER ORDER BY DISPORDER");
	}

	public List<Map<String, Object>> getBizMapLayerTable(int bizID) {
		return dao.getAllTable4Mapreport(bizID);
	}

	public List<Map<String, Object>> getBizMapLayerTableField(int tableID) {
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		// Each KeyValue becomes a plain map with "key" and "value" entries.
		for (KeyValue field : dao.getAllField4Mapreport(tableID)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", field.getKey());
			map.put("value", field.getValue());
			fields.add(map);
		}
		return fields;
	}

	public List<Map<String, Object>> getBizMapTarField(String tableID) {
		// The table id is matched against LAYERID.
		return dao.queryForList("SELECT FIELDID, FIELDNAME, FIELDALIAS FROM GIS_FIELD WHERE LAYERID = ? ORDER BY DISPORDER", tableID);
	}

	public List<Map<String, Object>> getBizMapFieldMapping(String bizMapUUID) {
		return dao.queryForList("SELECT * FROM GIS_BIZ_MAP_FIELD WHERE BIZMAPUUID = ?", bizMapUUID);
	}

	public ResultInfo addBizMapFieldMapping(String bizMapUUID, int tableID, int fieldID, String layerID, String layerFieldID) {
		// Each mapping gets its own UUID, which is returned so it can later be replaced or deleted
		// individually.
		String uuid = StringUtils.makeUUID();
		dao.update("INSERT INTO GIS_BIZ_MAP_FIELD (UUID, BIZMAPUUID, TABLEID, FIELDID, LAYERID, LAYERFIELDID) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] {uuid, bizMapUUID, tableID, fieldID, layerID, layerFieldID});
		return new ResultInfo(0, null, uuid);
	}

	public ResultInfo deleteBizMapFieldMapping(String uuid) {
		dao.update("DELETE FROM GIS_BIZ_MAP_FIELD WHERE UUID = ?", new Object[] {uuid});
		return new ResultInfo(0);
	}

	public ResultInfo deleteBizMapAllFieldMapping(String bizMapUUID) {
		dao.update("DELETE FROM GIS_BIZ_MAP_FIELD WHERE BIZMAPUUID = ?", new Object[] {bizMapUUID});
		return new ResultInfo(0);
	}

	public ResultInfo replaceBizMapFieldMapping(String uuid, int tableID, int fieldID, String layerID, String layerFieldID) {
		dao.update("UPDATE GIS_BIZ_MAP_FIELD SET TABLEID = ?, FIELDID = ?, LAYERID = ?, LAYERFIELDID = ? WHERE UUID = ?",
				new Object[] {tableID, fieldID, layerID, layerFieldID, uuid});
		return new ResultInfo(0);
	}
}
