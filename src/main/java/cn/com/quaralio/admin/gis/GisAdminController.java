package cn.com.quaralio.admin.gis;

import cn.com.quaralio.admin.AdminController;
import cn.com.quaralio.admin.AdminManager;
import cn.com.quaralio.admin.gis.bean.AppConfig;
import cn.com.quaralio.admin.gis.bean.AppLayerSwitcher;
import cn.com.quaralio.admin.gis.bean.AppLegend;
import cn.com.quaralio.admin.gis.bean.AppMap;
import cn.com.quaralio.admin.gis.bean.AppMultiWindow;
import cn.com.quaralio.admin.gis.bean.AppWidget;
import cn.com.quaralio.admin.gis.bean.BizMap;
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
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.MaskLayerFilter;
import cn.com.quaralio.common.Report;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * gis模块管理控制层
 *
 */
@Controller
@RequestMapping("/admin/gis")
public class GisAdminController {
    @Autowired
    private GisAdminManager gisManager;

    @Autowired
    private AdminManager adminManager;

    @Autowired
    private AdminController adminController;

    private static final String[] strings;

    static {
        // 解码混淆的字符串表
        String[] table = new String[36];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '%';
        int index = -1;
        int key = 86;
        boolean lastPass = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            index += partLength;
            if (index < length) {
                partLength = encoded.charAt(index);
                continue;
            }
            if (lastPass) {
                break;
            }
            encoded = "";
            length = encoded.length();
            partLength = '\u0005';
            index = -1;
            key = 59;
            lastPass = true;
        }
        strings = table;
    }

    @RequestMapping("/host.htm")
    public String hostPage() {
        return strings[13];
    }

    @ResponseBody
    @RequestMapping("/host/getHost.htm")
    public Host getHost(String hostId) {
        return gisManager.getHost(hostId);
    }

    @ResponseBody
    @RequestMapping("/host/getHosts.htm")
    public List<TreeNode> getHosts() {
        return gisManager.getHosts();
    }

    @ResponseBody
    @RequestMapping("/host/addHost.htm")
    public ResultInfo addtHost() {
        ResultInfo result = new ResultInfo(0);
        String hostid = StringUtils.makeUUID();
        Host host = new Host();
        host.setHostId(hostid);
        host.setHostName(strings[19]);
        host.setIpAddress(strings[9]);

        gisManager.addHost(host);
        result.setData(hostid);
        return result;
    }

    @ResponseBody
    @RequestMapping("/host/deleteHost.htm")
    public ResultInfo delHost(String hostId) {
        int ret = gisManager.deleteHost(hostId);
        return new ResultInfo(ret, "", hostId);
    }

    @ResponseBody
    @RequestMapping("/host/updateHost.htm")
    public ResultInfo updateHost(@RequestBody Host param) {
        int ret = gisManager.updateHost(param);
        return new ResultInfo(ret);
    }

    @RequestMapping("/service.htm")
    public String servicePage(Model model) {
        Map<String, Object> meta = gisManager.getServiceMeta();
        model.addAllAttributes(meta);
        return strings[31];
    }

    @ResponseBody
    @RequestMapping("/service/getService.htm")
    public Service getService(String serviceId) {
        return gisManager.getService(serviceId);
    }

    @ResponseBody
    @RequestMapping("/service/getServices.htm")
    public List<TreeNode> getServices() {
        return gisManager.getServices();
    }

    @ResponseBody
    @RequestMapping("/service/addService.htm")
    public ResultInfo addService(String parentId) {
        ResultInfo result = new ResultInfo(0);

        List<TreeNode> trees = gisManager.getHosts();
        if (null == trees || trees.isEmpty()) {
            result.setCode(-1);
            result.setMessage(strings[32]);
            return result;
        }

        String hostServiceId = StringUtils.makeUUID();
        Service input = new Service();
        input.setServiceId(hostServiceId);
        input.setServiceName(strings[20]);
        input.setHostId(trees.get(0).getId());
        {
            input.setParentId(parentId);
            input.setServiceTypeName(gisManager.getDefaultServiceTypeName());
        }

        gisManager.addService(input);
        result.setData(hostServiceId);
        return result;
    }

    @ResponseBody
    @RequestMapping("/service/addServiceGroup.htm")
    public ResultInfo addServiceGroup(String parentId) {
        ResultInfo result = new ResultInfo(0);
        String hostServiceId = StringUtils.makeUUID();
        Service input = new Service();
        {
            input.setParentId(parentId);
            input.setServiceId(hostServiceId);
            input.setServiceName(strings[29]);
            input.setItemType(0);
        }

        gisManager.addService(input);
        result.setData(hostServiceId);
        return result;
    }

    @ResponseBody
    @RequestMapping("/service/deleteService.htm")
    public ResultInfo delService(String serviceId) {
        int ret = gisManager.deleteService(serviceId);
        return new ResultInfo(ret, "", serviceId);
    }

    @ResponseBody
    @RequestMapping("/service/updateService.htm")
    public ResultInfo updateService(@RequestBody Service param) {
        int ret = gisManager.updateService(param);
        return new ResultInfo(ret);
    }

    @ResponseBody
    @RequestMapping("/service/synLayerAndFields.htm")
    public ResultInfo synLayerAndFields(@RequestBody Map<String, Object> varMap) {
        return gisManager.synLayerAndFields(varMap);
    }

    @ResponseBody
    @RequestMapping("/layer/getLayer.htm")
    public Layer getLayer(String layerId) {
        return gisManager.getLayer(layerId);
    }

    @ResponseBody
    @RequestMapping("/layer/updateLayer.htm")
    public ResultInfo updateLayer(@RequestBody Layer param) {
        int ret = gisManager.updateLayer(param);
        return new ResultInfo(ret);
    }

    @ResponseBody
    @RequestMapping("/field/getFields.htm")
    public Map<String, Object> getFields(String layerId) {
        List<Field> fields = gisManager.getFields(layerId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(strings[7], fields.size());
        map.put(strings[24], fields);
        return map;
    }

    @ResponseBody
    @RequestMapping("/field/checkAllIdentify.htm")
    public int checkAllIdentify(String layerId, int checked) {
        return gisManager.checkAllIdentify(layerId, checked);
    }

    @ResponseBody
    @RequestMapping("/field/updateField.htm")
    public ResultInfo updateField(@RequestBody Field param) {
        String href = param.getHref();
        href = StringUtils.decodeBase64Twice(href);
        param.setHref(href);

        int ret = gisManager.updateField(param);
        return new ResultInfo(ret);
    }

    /**
     * 配置方案管理页面
     *
     * @return
     */
    @RequestMapping("schema.htm")
    public String schemaIndex() {
        return strings[14];
    }

    /**
     * 树形结构列出目录
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("getSchemaList.htm")
    public List<TreeNode> getSchemaList() {
        return this.gisManager.getSchemaList();
    }

    @ResponseBody
    @RequestMapping("addSchemaOrGroup.htm")
    public ResultInfo addSchemaOrGroup(String pID, String type) {
        ResultInfo result = new ResultInfo(-1);
        String id = this.gisManager.addSchemaOrGroup(pID, type);
        result.setData(id);
        result.setCode(0);
        return result;
    }

    @ResponseBody
    @RequestMapping("deleteSchemaOrGroup.htm")
    public ResultInfo deleteSchemaOrGroup(String id, String type) {
        this.gisManager.deleteSchemaOrGroup(id, type);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getAppConfigInfo.htm")
    public AppConfig getAppConfigInfo(String id) {
        return this.gisManager.getAppConfigInfo(id);
    }

    @ResponseBody
    @RequestMapping("saveAppConfigInfo.htm")
    public ResultInfo saveAppConfigInfo(AppConfig appConfig) {
        this.gisManager.saveAppConfigInfo(appConfig);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getMaps4Schema.htm")
    public List<TreeNode> getMaps4Schema() {
        return this.gisManager.getMaps4Schema();
    }

    @ResponseBody
    @RequestMapping("getLevels4Schema.htm")
    public List<TreeNode> getLevels4Schema() {
        List<TreeNode> levelsList = this.gisManager.getZoomLevelTypeList();
        return levelsList;
    }

    @ResponseBody
    @RequestMapping("getMapForm4Schema.htm")
    public AppMap getMapForm4Schema(String configID) {
        return this.gisManager.getMapForm4Schema(configID);
    }

    @ResponseBody
    @RequestMapping("saveAppMapInfo.htm")
    public ResultInfo saveAppMapInfo(AppMap appMap) {
        this.gisManager.saveAppMapInfo(appMap);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getAppLayerGrid.htm")
    public Map<String, Object> getAppLayerGrid(String themeID, String configID) {
        Map<String, Object> result = new HashMap<String, Object>();
        this.gisManager.getAppLayerGrid(themeID, configID, result);
        return result;
    }

    @ResponseBody
    @RequestMapping("getAppLayerComboTree.htm")
    public List<TreeNode> getAppLayerComboTree(String themeID, String configID) {
        return this.gisManager.getAppLayerComboTree(themeID, configID);
    }

    @ResponseBody
    @RequestMapping("getHeatmapGrid.htm")
    public Map<String, Object> getHeatmapGrid(String layerID, String dateQueryName) {
        Map<String, Object> result = new HashMap<String, Object>();
        this.gisManager.getHeatmapGrid(layerID, dateQueryName, result);
        return result;
    }

    @ResponseBody
    @RequestMapping("saveAppLayer.htm")
    public ResultInfo saveAppLayer(String configID, String layerIDs, Boolean checked) {
        this.gisManager.saveAppLayer(configID, layerIDs, checked);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("updateAppLayer.htm")
    public ResultInfo updateAppLayer(String configID, String layerIDs, String field, Boolean checked) {
        this.gisManager.updateAppLayer(configID, layerIDs, field, checked);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getMenuToolList.htm")
    public List<TreeNode> getMenuToolList(String configID) {
        return this.gisManager.getMenuToolList(configID);
    }

    @ResponseBody
    @RequestMapping("getMenuToolForm.htm")
    public AppWidget getMenuToolForm(String uuid) {
        return this.gisManager.getMenuToolForm(uuid);
    }

    @ResponseBody
    @RequestMapping("getWidgets4Schema.htm")
    public List<Map<String, Object>> getWidgets4Schema(String type) {
        return this.gisManager.getWidgets4Schema(type);
    }

    @ResponseBody
    @RequestMapping("deleteMenuTool.htm")
    public ResultInfo deleteMenuTool(String uuid) {
        this.gisManager.deleteMenuTool(uuid);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("saveMenuToolInfo.htm")
    public ResultInfo saveMenuToolInfo(AppWidget toolForm) {
        this.gisManager.saveToolInfo(toolForm);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getAppWidgetList.htm")
    public List<TreeNode> getAppWidgetList(String configID) {
        return this.gisManager.getAppWidgetList(configID);
    }

    @ResponseBody
    @RequestMapping("addWidgetMap.htm")
    public ResultInfo addWidgetMap(String configID, String widgetID, String widgetName, String configTool) {
        ResultInfo result = new ResultInfo(-1);
        String[] id = widgetID.split("");
        String[] name = widgetName.split("");
        String[] tool = configTool.split("");

        String newWidgetID = this.gisManager.addWidgetMap(configID, id, name, tool);

        result.setData(newWidgetID);
        result.setCode(0);
        return result;
    }

    @ResponseBody
    @RequestMapping("deleteWidgetMap.htm")
    public ResultInfo deleteWidgetMap(String uuid) {
        this.gisManager.deleteWidgetMap(uuid);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getWidgetMapForm.htm")
    public AppWidget getWidgetMapForm(String configID, String uuid) {
        return this.gisManager.getWidgetMapForm(configID, uuid);
    }

    @ResponseBody
    @RequestMapping("saveWidgetMapInfo.htm")
    public ResultInfo saveWidgetMapInfo(AppWidget widget) {
        this.gisManager.saveWidgetMapInfo(widget);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("saveWidgetConfigData.htm")
    public ResultInfo saveWidgetConfigData(String uuid, String configData) {
        this.gisManager.saveWidgetConfigData(uuid, configData);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getWidgetConfigData.htm")
    public String getWidgetConfigData(String uuid) {
        return (String) this.gisManager.getWidgetConfigData(uuid).get(strings[8]);
    }

    @ResponseBody
    @RequestMapping("getAppLayerSwitcherList.htm")
    public List<TreeNode> getAppLayerSwitcherList(String configID, String uuid, String type) {
        return this.gisManager.getAppLayerSwitcherList(configID, uuid, type);
    }

    @ResponseBody
    @RequestMapping("getAppMultiWindowList.htm")
    public List<TreeNode> getAppMultiWindowList(String configID, String uuid) {
        return this.gisManager.getAppMultiWindowList(configID, uuid);
    }

    @ResponseBody
    @RequestMapping("getAppLayerSwitcherInfo.htm")
    public AppLayerSwitcher getAppLayerSwitcherInfo(String switcherID) {
        return this.gisManager.getAppLayerSwitcherInfo(switcherID);
    }

    @ResponseBody
    @RequestMapping("getMultiWindowInfo.htm")
    public AppMultiWindow getMultiWindowInfo(String multiWindowID) {
        return this.gisManager.getMultiWindowInfo(multiWindowID);
    }

    @ResponseBody
    @RequestMapping("getThumbnails.htm")
    public List<KeyValue> getThumbnails() {
        return this.gisManager.getThumbnails();
    }

    @ResponseBody
    @RequestMapping("addSwitcher.htm")
    public ResultInfo addSwitcher(String configID, String uuid, String type, @RequestParam(defaultValue = "") String parentID) {
        ResultInfo result = new ResultInfo(-1);
        String switcherID = this.gisManager.addSwitcher(configID, uuid, type, parentID);
        result.setData(switcherID);
        result.setCode(0);
        return result;
    }

    @ResponseBody
    @RequestMapping("deleteSwitcher.htm")
    public ResultInfo deleteSwitcher(String switcherID) {
        this.gisManager.deleteSwitcher(switcherID);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("deleteMultiWindow.htm")
    public ResultInfo deleteMultiWindow(String multiWindowID) {
        this.gisManager.deleteMultiWindow(multiWindowID);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("saveSwitcherInfo.htm")
    public ResultInfo saveSwitcherInfo(AppLayerSwitcher form) {
        this.gisManager.saveSwitcherInfo(form);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("saveMultiWinInfo.htm")
    public ResultInfo saveMultiWinInfo(AppMultiWindow form) {
        this.gisManager.saveMultiWinInfo(form);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("saveLayers4MultiWin.htm")
    public ResultInfo saveLayers4MultiWin(String configID, String multiWindowID, String layerName, String layers, String themeID) {
        this.gisManager.saveLayers4Advance(configID, strings[4], layerName, strings[35], layers, multiWindowID, themeID);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("saveLayers4Advance.htm")
    public ResultInfo saveLayers4Advance(String configID, String table, String layerField, String primaryKey, String layers, String primaryValue, String themeID) {
        Integer num = this.gisManager.saveLayers4Advance(configID, table, layerField, primaryKey, layers, primaryValue, themeID);
        return new ResultInfo(num);
    }

    @ResponseBody
    @RequestMapping("addMultiWindow.htm")
    public ResultInfo addMultiWindow(String configID, String uuid) {
        Object ret = this.gisManager.addMultiWindow(configID, uuid);
        return new ResultInfo(0, null, ret);
    }

    @ResponseBody
    @RequestMapping("getAppLayerList4Advance.htm")
    public List<TreeNode> getAppLayerList4Advance(String themeID, String primaryValue, String table, String primaryKey, String layerField) {
        return this.gisManager.getAppLayerList4Advance(themeID, primaryValue, table, primaryKey, layerField);
    }

    @ResponseBody
    @RequestMapping("getAppLayerList4LayerAlpha.htm")
    public List<TreeNode> getAppLayerList4LayerAlpha(String configID, String themeID, String UUID) throws Exception {
        return this.gisManager.getAppLayerList4LayerAlpha(configID, themeID, UUID);
    }

    @ResponseBody
    @RequestMapping("saveCantonZoneID.htm")
    public ResultInfo saveCantonZoneID(String uuid, String zoneID) {
        this.gisManager.saveWidgetConfigData(uuid, zoneID);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getZoneNaviForm.htm")
    public Map<String, String> getZoneNaviForm(String uuid) {
        Map<String, String> result = new HashMap<String, String>();
        this.gisManager.getZoneNaviForm(uuid, result);
        return result;
    }

    @ResponseBody
    @RequestMapping("getZoomSliderForm.htm")
    public Map<String, String> getZoomSliderForm(String uuid) {
        Map<String, String> result = new HashMap<String, String>();
        this.gisManager.getZoomSliderForm(uuid, result);
        return result;
    }

    @ResponseBody
    @RequestMapping("saveZoomSliderStyle.htm")
    public ResultInfo saveZoomSliderStyle(String uuid, String zoomSliderStyle) {
        this.gisManager.saveWidgetConfigData(uuid, zoomSliderStyle);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getLegendForm.htm")
    public AppLegend getLegendForm(String uuid) {
        return this.gisManager.getLegendForm(uuid);
    }

    @ResponseBody
    @RequestMapping("saveLegendForm.htm")
    public ResultInfo saveLegendForm(AppLegend legendForm) {
        this.gisManager.saveLegendForm(legendForm);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getServerIDs.htm")
    public List<KeyValue> getServerIDs() {
        return this.gisManager.getServerIDs();
    }

    @RequestMapping("theme.htm")
    public String getThemeConfig() {
        return strings[16];
    }

    /**
     * 获取专题管理列表
     *
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getThemeList.htm")
    public List<TreeNode> getThemeList() {
        return this.gisManager.getThemeList();
    }

    /**
     * 根据专题ID获取专题信息
     *
     * @param themeID
     */
    @ResponseBody
    @RequestMapping("getThemeInfoByID.htm")
    public Theme getThemeInfoByID(String themeID) {
        return this.gisManager.getThemeInfoByID(themeID);
    }

    /**
     * 保存专题信息
     *
     * @param themeParam
     */
    @ResponseBody
    @RequestMapping("saveThemeInfo.htm")
    public ResultInfo saveThemeInfo(@RequestBody Theme themeParam) {
        return this.gisManager.saveThemeInfo(themeParam);
    }

    /**
     * 新增一个专题或者组
     *
     * @param parentID 父节点id
     * @param itemType 节点类型
     * @return ResultInfo对象
     */
    @ResponseBody
    @RequestMapping("addThemeOrGroup.htm")
    public ResultInfo addThemeOrGroup(String parentID, Integer itemType) {
        return this.gisManager.addThemeOrGroup(parentID, itemType);
    }

    /**
     * 删除分组或专题
     *
     * @param themeID 分组或专题id
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("delThemeOrGroup.htm")
    public ResultInfo delThemeOrGroup(String themeID) {
        return this.gisManager.delThemeOrGroup(themeID);
    }

    /**
     * 根据专题ID获取专题图层列表
     *
     * @param themeID 专题ID
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getThemeLayerList.htm")
    public List<TreeNode> getThemeLayerList(String themeID) {
        return this.gisManager.getThemeLayerList(themeID);
    }

    /**
     * 获取专题图层信息
     *
     * @param themeID 专题id
     * @param layerID 图层id
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getThemeLayerInfoByID.htm")
    public ThemeLayer getThemeLayerInfoByID(String themeID, String layerID) {
        return this.gisManager.getThemeLayerInfoByID(themeID, layerID);
    }

    /**
     * 获取专题图层选择下拉框数据
     *
     * @param themeID 专题id
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getLayerForSelect.htm")
    public List<TreeNode> getLayerForSelect(String themeID) {
        return this.gisManager.getLayerForSelect(themeID);
    }

    /**
     * 增加专题图层或图层分组信息
     *
     * @param layerDispName 图层显示名称字符串
     * @param layerID       图层id字符串
     * @param itemType      节点类型
     * @param parentID      父节点id
     * @param themeID       专题id
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("addThemeLayerOrGroup.htm")
    public ResultInfo addThemeLayerOrGroup(String layerDispName, String layerID, Integer itemType, String parentID, String themeID) {
        String[] layerIDs = layerID.split("");
        String[] layerDispNames = layerDispName.split("");

        ResultInfo result = new ResultInfo();

        this.gisManager.addThemeLayerOrGroup(layerDispNames, itemType, parentID, themeID, layerIDs, result);
        return result;
    }

    /**
     * 删除专题图层或分组
     *
     * @param themeID 专题id
     * @param layerID 图层id
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("delThemeLayerOrGroup.htm")
    public ResultInfo delThemeLayerOrGroup(String themeID, String layerID) {
        return this.gisManager.delThemeLayerOrGroup(themeID, layerID);
    }

    /**
     * 保存专题图层信息
     *
     * @param themeLayerParam 专题图层信息
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("saveThemeLayerInfo.htm")
    public ResultInfo saveThemeLayerInfo(@RequestBody ThemeLayer themeLayerParam) {
        return this.gisManager.saveThemeLayerInfo(themeLayerParam);
    }

    /**
     * 获取专题空间区域树形结构
     *
     * @param themeID 专题id
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getSpatialZoneList.htm")
    public List<TreeNode> getSpatialZoneList(String themeID) {
        return this.gisManager.getSpatialZoneList(themeID);
    }

    /**
     * 根据专题区域id获取专题区域信息
     *
     * @param zoneID 专题区域id
     * @return
     */
    @ResponseBody
    @RequestMapping("getSpatialZoneInfoByID.htm")
    public SpatialZone getSpatialZoneInfoByID(String zoneID) {
        return this.gisManager.getSpatialZoneInfoByID(zoneID);
    }

    /**
     * 新增专题区域
     *
     * @param themeID 专题数据表主键
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("addSpatialZone.htm")
    public ResultInfo addSpatialZone(String themeID) {
        return this.gisManager.addSpatialZone(themeID);
    }

    /**
     * 删除专题区域
     *
     * @param zoneID 专题区域id
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("delSpatialZone.htm")
    public ResultInfo delSpatialZone(String zoneID) {
        return this.gisManager.delSpatialZone(zoneID);
    }

    /**
     * 保存专题区域信息
     *
     * @param spatialZoneParam 专题区域信息
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("saveSpatialZoneInfo.htm")
    public ResultInfo saveSpatialZoneInfo(@RequestBody SpatialZone spatialZoneParam) {
        return this.gisManager.saveSpatialZoneInfo(spatialZoneParam);
    }

    /**
     * 缩放级别页面
     *
     * @return
     */
    @RequestMapping("zoomLevel.htm")
    public String getZoomLevel() {
        return strings[33];
    }

    /**
     * 缩放级别方案树数据
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("getZoomLevelTypeList.htm")
    public List<TreeNode> getZoomLevelTypeList() {
        return this.gisManager.getZoomLevelTypeList();
    }

    /**
     * 根据缩放级别方案id获取缩放级别方案信息
     *
     * @param levelTypeID 缩放级别方案id
     * @return 缩放级别方案信息
     */
    @ResponseBody
    @RequestMapping("getZoomLevelTypeInfo.htm")
    public ZoomLevelType getZoomLevelTypeInfo(String levelTypeID) {
        return this.gisManager.getZoomLevelTypeInfo(levelTypeID);
    }

    /**
     * 新增方案
     *
     * @param property 方案属性
     * @return
     */
    @ResponseBody
    @RequestMapping("addZoomLevelType.htm")
    public ResultInfo addZoomLevelType(Integer property) {
        return this.gisManager.addZoomLevelTypeInfo(property);
    }

    /**
     * 删除方案
     *
     * @param levelTypeID 缩放级别方案id
     * @return
     */
    @ResponseBody
    @RequestMapping("delZoomLevelType.htm")
    public ResultInfo delZoomLevelType(String levelTypeID) {
        return this.gisManager.delZoomLevelTypeInfo(levelTypeID);
    }

    /**
     * 修改方案
     *
     * @param zoomLevelType
     * @return
     */
    @ResponseBody
    @RequestMapping("saveZoomLevelTypeInfo.htm")
    public ResultInfo saveZoomLevelTypeInfo(@RequestBody ZoomLevelType zoomLevelType) {
        return this.gisManager.saveZoomLevelTypeInfo(zoomLevelType);
    }

    /**
     * 获取缩放级别细节表格
     *
     * @param levelTypeID
     * @return
     */
    @ResponseBody
    @RequestMapping("getZoomLevelItemGrid.htm")
    public Map<String, Object> getZoomLevelItemGrid(String levelTypeID) {
        return this.gisManager.getZoomItem(levelTypeID);
    }

    /**
     * 新增缩放级别细节
     *
     * @param levelTypeID
     * @return
     */
    @ResponseBody
    @RequestMapping("addZoomLevelItem.htm")
    public ResultInfo addZoomLevelItem(String levelTypeID) {
        return this.gisManager.addZoomLevelItem(levelTypeID);
    }

    /**
     * 保存缩放级别细节
     *
     * @param levelTypeID
     * @return
     */
    @ResponseBody
    @RequestMapping("saveZoomLevelItem.htm")
    public ResultInfo saveZoomLevelItem(String levelTypeID, Double oldScale, Double newScale, String resolution, String label) {
        return this.gisManager.saveZoomLevelItem(levelTypeID, oldScale, newScale, resolution, label);
    }

    /**
     * 删除缩放级别细节
     *
     * @param levelTypeID
     * @return
     */
    @ResponseBody
    @RequestMapping("delZoomLevelItem.htm")
    public ResultInfo delZoomLevelItem(String levelTypeID, String scale) {
        return this.gisManager.delZoomLevelItem(levelTypeID, scale);
    }

    @ResponseBody
    @RequestMapping("pasteThemeLayer.htm")
    public ResultInfo pasteThemeLayer(String themeID, String layerID, String parentID) {
        return this.gisManager.pasteThemeLayer(themeID, layerID, parentID);
    }

    /**
     * 获取查询列表信息
     *
     * @param configID 配置信息ID
     * @param widgetID gis查询控件
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getQueryList.htm")
    public List<TreeNode> getQueryList(String configID, String widgetID) {
        return this.gisManager.getQueryList(configID, widgetID);
    }

    /**
     * 增加查询信息
     *
     * @param configID  配置信息ID
     * @param widgetID  gis查询控件
     * @param queryType 查询类型
     * @return
     */
    @ResponseBody
    @RequestMapping("addQuery.htm")
    public ResultInfo addQuery(String configID, String widgetID, int queryType) {
        return this.gisManager.addQuery(configID, widgetID, queryType);
    }

    /**
     * 获取专题查询基本信息
     *
     * @param queryID gis查询ID
     * @return 专题查询基本信息
     */
    @ResponseBody
    @RequestMapping("getQueryBasicInfo.htm")
    public Query getQueryBasicInfo(String queryID) {
        return this.gisManager.getQueryBasicInfo(queryID);
    }

    /**
     * 保存专题查询基本信息
     *
     * @param query
     * @return
     */
    @ResponseBody
    @RequestMapping("saveQueryBasicInfo.htm")
    public ResultInfo saveQueryBasicInfo(@RequestBody Query query) {
        return this.gisManager.saveQueryBasicInfo(query);
    }

    /**
     * 删除gis查询信息
     *
     * @param queryID gis查询ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("delQuery.htm")
    public ResultInfo delQuery(String queryID) {
        return this.gisManager.delQuery(queryID);
    }

    /**
     * 获取查询空间范围信息
     *
     * @param configID 配置信息ID
     * @param queryID  gis查询ID
     * @param zoneType 区域类型
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getQuerySpatialZoneList.htm")
    public List<TreeNode> getQuerySpatialZoneList(String configID, String queryID, String zoneType) {
        return this.gisManager.getQuerySpatialZoneList(configID, queryID, zoneType);
    }

    /**
     * 增加或删除查询空间范围信息
     *
     * @param configID  配置信息ID
     * @param queryID   gis查询ID
     * @param zoneID    空间范围相关id
     * @param type      操作类型
     * @param dispOrder 显示顺序
     * @return
     */
    @ResponseBody
    @RequestMapping("addOrDelQuerySpatialZone.htm")
    public ResultInfo addOrDelQuerySpatialZone(String configID, String queryID, String zoneID, String type, Integer dispOrder) {
        return this.gisManager.addOrDelQuerySpatialZone(configID, queryID, zoneID, type, dispOrder);
    }

    /**
     * 获取行政区域列表
     *
     * @param id 区域ID
     * @return 数据
     */
    @ResponseBody
    @RequestMapping("getCantonZoneList.htm")
    public List<TreeNode> getCantonZoneList(String id) {
        return this.gisManager.getCantonZoneList(id);
    }

    /**
     * 获取关联的行政区域信息
     *
     * @param queryID gis查询ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("getQueryCantonZone.htm")
    public ResultInfo getQueryCantonZone(String queryID) {
        return this.gisManager.getQueryCantonZone(queryID);
    }

    /**
     * 保存专题查询行政区域信息
     *
     * @param queryID gis查询ID
     * @param zoneID  区域ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("saveQueryCantonZone.htm")
    public ResultInfo saveQueryCantonZone(String queryID, String zoneID) {
        return this.gisManager.saveQueryCantonZone(queryID, zoneID);
    }

    /**
     * 删除专题查询行政区域信息
     *
     * @param queryID gis查询ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("delQueryCantonZone.htm")
    public ResultInfo delQueryCantonZone(String queryID) {
        return this.gisManager.delQueryCantonZone(queryID);
    }

    /**
     * 行政区域页面
     *
     * @return 页面路径
     */
    @RequestMapping("canton.htm")
    public String getCanton() {
        return strings[17];
    }

    /**
     * 行政区域树形列表
     *
     * @param id 区域ID
     * @return
     */
    @ResponseBody
    @RequestMapping("getCantonList.htm")
    public List<TreeNode> getCantonList(String id) {
        return this.gisManager.getCantonZoneList(id);
    }

    /**
     * 获取统计空间区域树形列表
     *
     * @param statID  统计ID
     * @param themeID 专题数据表主键
     * @return
     */
    @ResponseBody
    @RequestMapping("getStatSpatialZoneList.htm")
    public List<TreeNode> getStatSpatialZoneList(String statID, String themeID) {
        return this.gisManager.getStatSpatialZoneList(statID, themeID);
    }

    /**
     * 添加或者删除统计空间区域信息
     *
     * @param statID    统计ID
     * @param zoneID    空间范围相关id
     * @param type      操作类型
     * @param dispOrder 显示顺序
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("addOrDelStatSpatialZone.htm")
    public ResultInfo addOrDelStatSpatialZone(String statID, String zoneID, String type, Integer dispOrder) {
        return this.gisManager.addOrDelStatSpatialZone(statID, zoneID, type, dispOrder);
    }

    /**
     * 获取关联的行政区域信息
     *
     * @param statID 统计ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("getStatCantonZone.htm")
    public ResultInfo getStatCantonZone(String statID) {
        return this.gisManager.getStatCantonZone(statID);
    }

    /**
     * 保存统计关联行政区域信息
     *
     * @param statID 统计ID
     * @param zoneID 区域ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("saveStatCantonZone.htm")
    public ResultInfo saveStatCantonZone(String statID, String zoneID) {
        return this.gisManager.saveStatCantonZone(statID, zoneID);
    }

    /**
     * 删除统计关联行政区域信息
     *
     * @param statID 统计ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("delStatCantonZone.htm")
    public ResultInfo delStatCantonZone(String statID) {
        return this.gisManager.delStatCantonZone(statID);
    }

    /**
     * 根据配置ID 构建相应的JSON配置文件
     *
     * @param configID 配置信息ID
     * @return 提示信息
     */
    @ResponseBody
    @RequestMapping("configToJson.htm")
    public ResultInfo configToJson(String configID) throws IOException {
        return this.gisManager.configToJson(configID);
    }

    /**
     * 添加父菜单
     *
     * @param configID 配置信息ID
     * @param type     类型
     * @return GisAppWidget数据
     */
    @ResponseBody
    @RequestMapping("addMenuToolGroup.htm")
    public ResultInfo addMenuToolGroup(String configID, Integer type) {
        AppWidget appWidget = this.gisManager.addMenuToolGroup(configID, type);
        return new ResultInfo(0, null, appWidget);
    }

    /**
     * 添加菜单
     *
     * @param configID          配置信息ID
     * @param type              类型
     * @param parentID          父节点ID
     * @param widgetID          控件ID
     * @param widgetName        名称
     * @param configTool        配置工具
     * @param pointsymbols      点符号
     * @param linesymbols       线符号
     * @param polygonsymbols    面符号
     * @param buffersymbols     缓冲区符号
     * @param selectedsymbols   选中符号
     * @param widgetsymboltypes 控件符号类型
     * @return GisAppWidget数据
     */
    @ResponseBody
    @RequestMapping("addMenuTool.htm")
    public ResultInfo addMenuTool(String configID, Integer type, String parentID, String widgetID, String widgetName, String configTool, String pointsymbols, String linesymbols, String polygonsymbols, String buffersymbols, String selectedsymbols, String widgetsymboltypes) {
        String[] id = widgetID.split("");
        String[] name = widgetName.split("");
        String[] tool = configTool.split("");
        String[] ptSymbol = pointsymbols.split("");
        String[] lineSymbol = linesymbols.split("");
        String[] poylSymbol = polygonsymbols.split("");
        String[] bufferSymbol = buffersymbols.split("");
        String[] selectedSymbol = selectedsymbols.split("");
        String[] symbolTypes = widgetsymboltypes.split("");

        List<?> results = gisManager.addMenuTool(configID, type, parentID, id, name, tool, ptSymbol, lineSymbol, poylSymbol, bufferSymbol, selectedSymbol, symbolTypes);

        return new ResultInfo(0, null, results);
    }

    /**
     * 添加分隔条
     *
     * @param configID 配置信息ID
     * @param type     类型
     * @param parentID 父节点ID
     */
    @ResponseBody
    @RequestMapping("addMenuToolSep.htm")
    public ResultInfo addMenuToolSep(String configID, Integer type, String parentID) {
        AppWidget widget = gisManager.addMenuToolSep(configID, type, parentID);

        return new ResultInfo(0, null, widget);
    }

    @ResponseBody
    @RequestMapping("readCoordinateFile.htm")
    public String readCoordinateFile(@RequestParam(value = "uploadFile", required = false) MultipartFile file) throws Exception {
        ResultInfo result = new ResultInfo(-1);
        if (file != null && !file.isEmpty()) {
            result = gisManager.readCoordinateFile(file);
        }
        return StringUtils.serializeToJson(result);
    }

    @ResponseBody
    @RequestMapping("uploadCoordinateData.htm")
    public ResultInfo uploadCoordinateData(String spatialZoneID, String cantonZoneID, String importType, String content) {
        ResultInfo ret = this.gisManager.uploadCoordinateData(spatialZoneID, cantonZoneID, importType, content);
        return ret;
    }

    @ResponseBody
    @RequestMapping("")
    public ResultInfo saveThemelayer4App(String configID, String themeID) {
        this.gisManager.saveThemelayer4App(configID, themeID);
        return new ResultInfo();
    }

    /**
     * 获取查询可配置字段表格
     *
     * @param themeID  专题ID
     * @param configID 配置ID
     * @param queryID  查询ID
     * @return 表格数据
     */
    @ResponseBody
    @RequestMapping("getFieldGrid4Query.htm")
    public Map<String, Object> getFieldGrid4Query(String themeID, String configID, String queryID) {
        Map<String, Object> result = new HashMap<String, Object>();
        this.gisManager.getFieldGrid4Query(themeID, configID, queryID, result);
        return result;
    }

    /**
     * 保存查询字段勾选信息
     *
     * @param configID   配置ID
     * @param queryID    查询ID
     * @param layerID    图层ID
     * @param fieldIDs   字段ID字符串
     * @param checked    是否勾选
     * @param widgetType 控件类型
     * @return ResultInfo
     */
    @ResponseBody
    @RequestMapping("saveQueryFieldInfo.htm")
    public ResultInfo saveQueryFieldInfo(String configID, String queryID, String layerID, String fieldIDs, Boolean checked, String widgetType) {
        ResultInfo result = new ResultInfo();
        this.gisManager.saveQueryFieldInfo(configID, queryID, layerID, fieldIDs, checked, result, widgetType);
        return result;
    }

    /**
     * 更新查询字段勾选信息
     *
     * @param field      字段标识
     * @param queryID    查询ID
     * @param layerID    图层ID
     * @param fieldIDs   字段ID字符串
     * @param checked    是否勾选
     * @param widgetType 控件类型
     * @return ResultInfo
     */
    @ResponseBody
    @RequestMapping("updateQueryFieldInfo.htm")
    public ResultInfo updateQueryFieldInfo(String field, String queryID, String layerID, String fieldIDs, Boolean checked, String widgetType) {
        this.gisManager.updateQueryFieldInfo(field, queryID, layerID, fieldIDs, checked, widgetType);
        return new ResultInfo();
    }

    /**
     * 获取MapReportList
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("getMapreportList.htm")
    public List<TreeNode> getMapreportList() {
        return this.gisManager.getMapreportList();
    }

    /**
     * 获取地图报表树形结构
     *
     * @param uuid 控件ID
     * @return
     */
    @ResponseBody
    @RequestMapping("getMapreportList4Advance.htm")
    public List<TreeNode> getMapreportList4Advance(String uuid) {
        List<TreeNode> list = new ArrayList<TreeNode>();
        TreeNode node = new TreeNode();
        Map<String, Object> attributes = new HashMap<String, Object>();
        node.setId(strings[10]);
        node.setText(strings[21]);
        node.setIconCls(strings[15]);
        attributes.put(strings[22], strings[34]);
        node.setAttributes(attributes);
        node.setChildren(this.gisManager.getMapreportList4Advance(uuid));
        list.add(node);
        return list;
    }

    /**
     * 新增MapreportList
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("addMapreport.htm")
    public ResultInfo addMapreport() {
        return new ResultInfo(0, null, this.gisManager.addMapreport());
    }

    /**
     * 删除MapReportList
     *
     * @param reportID 报告id
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping("deleteMapreport.htm")
    public ResultInfo deleteMapreport(String reportID, HttpServletRequest request) {
        Report model = this.adminController.getReportInfo(Integer.parseInt(reportID));
        Human human = ServletUtils.getLogonHuman(request);
        String info = strings[0];
        info = String.format(info, reportID, model.getReportName(), model.getReportCnName());
        Log.log(strings[2], info, new Date(), human.getHumanID(), human.getHumanName());
        this.gisManager.deleteMapreport(reportID);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getReportParams.htm")
    public Map<String, Object> getReportParams(Integer reportID) {
        Map<String, Object> map = new HashMap<String, Object>();
        this.gisManager.getReportParams(reportID, map);
        return map;
    }

    /**
     * 获取所有业务信息
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("getAllBiz.htm")
    public List<TreeNode> getAllBiz() {
        return ServletUtils.removeEmptyGroup(this.adminManager.getBizTree(1), strings[34]);
    }

    /**
     * 地图报表参数页面
     *
     * @return
     */
    @RequestMapping("mapReportParams.htm")
    public String mapReportParamsIndex() {
        return strings[26];
    }

    /**
     * 获取表配置数据
     *
     * @param bizID
     * @return
     */
    @ResponseBody
    @RequestMapping("getAllTable4Mapreport.htm")
    public List<Map<String, Object>> getAllTable(Integer bizID) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            list = this.gisManager.getAllTable4Mapreport(bizID);
        } catch (Exception e) {
            Log.error(e);
        }
        return list;
    }

    /**
     * 获取字段配置数据
     *
     * @param tableID
     * @return
     */
    @ResponseBody
    @RequestMapping("getAllField4Mapreport.htm")
    public List<KeyValue> getAllField4Mapreport(Integer tableID) {
        return this.gisManager.getAllField4Mapreport(tableID);
    }

    /**
     * 保存或新增一个参数或数据值列表
     *
     * @param reportParameter 报告参数对象
     * @return
     */
    @ResponseBody
    @RequestMapping("saveOrAddParams4Mapreport.htm")
    public ResultInfo saveOrAddParams4Mapreport(ReportParameter reportParameter) {
        this.gisManager.saveOrAddParams4Mapreport(reportParameter);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("deleteParams4Mapreport.htm")
    public ResultInfo deleteParams4Mapreport(String parameterID) {
        this.gisManager.deleteParams4Mapreport(parameterID);
        return new ResultInfo();
    }

    /**
     * 保存地图报表配置信息
     *
     * @param configID  配置ID
     * @param reportIDs 报告ID字符串
     * @param uuid      控件ID
     * @return
     */
    @ResponseBody
    @RequestMapping("saveMapreport4Advance.htm")
    public ResultInfo saveMapreport4Advance(String configID, String reportIDs, String uuid) {
        this.gisManager.saveWidgetConfigData(uuid, reportIDs);
        return new ResultInfo();
    }

    @RequestMapping("widgetItemsIndex.htm")
    public String widgetItemsIndex() {
        return strings[3];
    }

    @RequestMapping("symbolMarkerIndex.htm")
    public String symbolMarkerIndex(String symbolType) {

        if (strings[27].equals(symbolType)) {
            return strings[6];
        } else if (strings[30].equals(symbolType)) {
            return strings[18];
        } else if (strings[28].equals(symbolType)) {
            return strings[5];
        } else {
            return strings[6];
        }
    }

    @ResponseBody
    @RequestMapping("getWidgetItemList.htm")
    public List<TreeNode> getWidgetItemList(String type) {
        return this.gisManager.getWidgetItemList(type);
    }

    @RequestMapping("mapRight.htm")
    public String getMapRightPage(HttpServletRequest request) {
        return strings[11];
    }

    @ResponseBody
    @RequestMapping("saveSpatialZoneTypes.htm")
    public ResultInfo saveSpatialZoneTypes(String pID, String src, String types) {
        this.gisManager.saveSpatialZoneTypes(pID, src, types);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getSpatialZoneTypes.htm")
    public ResultInfo getSpatialZoneTypes(String pID, String src) {
        ResultInfo result = new ResultInfo();
        this.gisManager.getSpatialZoneTypes(pID, src, result);
        return result;
    }

    @ResponseBody
    @RequestMapping("batchDelSpatialZone.htm")
    public ResultInfo batchDelSpatialZone(String pID, String src) {
        this.gisManager.batchDelSpatialZone(pID, src);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getQuickLayerBasicSetting.htm")
    public Map<String, Object> getQuickLayerBasicSetting(String uuid) {
        Map<String, Object> form = new HashMap<String, Object>();
        form.put(strings[23], uuid);

        String str = ValueUtils.getString(this.gisManager.getWidgetConfigData(uuid), strings[8]);

        if (!org.apache.commons.lang.StringUtils.isBlank(str)) {
            form.put(strings[1], str.split("")[0]);
            form.put(strings[12], str.split("")[1]);
        }
        return form;
    }

    @ResponseBody
    @RequestMapping("saveQuickLayerBasicSetting.htm")
    public ResultInfo saveQuickLayerBasicSetting(String uuid, int showColumns, int isAlwaysShow) {

        return this.gisManager.saveWidgetConfigData(uuid, showColumns + "" + isAlwaysShow);
    }

    @ResponseBody
    @RequestMapping("saveLayers4LayerAlpha.htm")
    public ResultInfo saveLayers4LayerAlpha(String configID, String UUID, String layers) {
        this.gisManager.saveLayers4LayerAlpha(configID, UUID, layers);
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("getZoomSliderScaleList.htm")
    public List<TreeNode> getZoomSliderScaleList(String configID, String widgetID) {
        return this.gisManager.getZoomSliderScaleList(configID, widgetID);
    }

    @ResponseBody
    @RequestMapping("getDrawToolbarForm.htm")
    public Map<String, Object> getDrawToolbarForm(String uuid) {
        Map<String, Object> data = this.gisManager.getWidgetConfigData(uuid);
        Map<String, Object> form = new HashMap<String, Object>();
        form.put(strings[25], data.get(strings[8]));
        return form;
    }

    @ResponseBody
    @RequestMapping("saveDrawToolbarForm.htm")
    public ResultInfo saveDrawToolbarForm(String uuid, String exportSRID) {
        return this.gisManager.saveWidgetConfigData(uuid, exportSRID);
    }

    @ResponseBody
    @RequestMapping("getLayerSwipeInfo.htm")
    public Map<String, Object> getLayerSwipeInfo(String configID, String UUID) {
        return this.gisManager.getLayerSwipeInfo(configID, UUID);
    }

    @ResponseBody
    @RequestMapping("saveLayerSwipeInfo.htm")
    public ResultInfo saveLayerSwipeInfo(String UUID, int showMode) {
        return this.gisManager.saveLayerSwipeInfo(UUID, showMode);
    }

    @ResponseBody
    @RequestMapping("getMaskLayerFilterList.htm")
    public List<TreeNode> getMaskLayerFilterList(String layerID) {
        return this.gisManager.getMaskLayerFilterList(layerID);
    }

    @ResponseBody
    @RequestMapping("getMaskLayerFilterRoleList.htm")
    public List<TreeNode> getMaskLayerRoleList(String filterID) {
        return this.gisManager.getMaskLayerFilterRoleList(filterID);
    }

    @ResponseBody
    @RequestMapping("addMaskLayerFilter.htm")
    public ResultInfo addMaskLayerFilter(String layerID) {
        return this.gisManager.addMaskLayerFilter(layerID);
    }

    @ResponseBody
    @RequestMapping("saveMaskLayerFilter.htm")
    public ResultInfo saveMaskLayerFilter(@RequestBody MaskLayerFilter form) {
        return this.gisManager.saveMaskLayerFilter(form);
    }

    @ResponseBody
    @RequestMapping("delMaskLayerFilter.htm")
    public ResultInfo delMaskLayerFilter(String filterID, String layerID) {
        return this.gisManager.delMaskLayerFilter(filterID, layerID);
    }

    @ResponseBody
    @RequestMapping("getMaskLayerFilterInfo.htm")
    public MaskLayerFilter getMaskLayerFilterInfo(String filterID) {
        return this.gisManager.getMaskLayerFilterInfo(filterID);
    }

    @ResponseBody
    @RequestMapping("saveMaskLayerFilterRole.htm")
    public ResultInfo saveMaskLayerFilterRole(String filterID, String roleList) {
        return this.gisManager.saveMaskLayerRoleList(filterID, roleList);
    }

    @ResponseBody
    @RequestMapping("getMaskLayerList.htm")
    public List<Map<String, Object>> getMaskLayerList() {
        return this.gisManager.getMaskLayerList();
    }

    @ResponseBody
    @RequestMapping("getIdentifyForm.htm")
    public Map<String, Object> getIdentifyForm(String uuid) {
        return this.gisManager.getWidgetConfigData(uuid);
    }

    @ResponseBody
    @RequestMapping("saveIdentifyForm.htm")
    public ResultInfo saveIdentifyForm(String configData, String uuid) {
        return this.gisManager.saveWidgetConfigData(uuid, configData);
    }

    @ResponseBody
    @RequestMapping("saveHeatmapConfigure.htm")
    public ResultInfo saveHeatmapConfigure(String configData, String uuid) {
        return this.gisManager.saveWidgetConfigData(uuid, configData);
    }

    @ResponseBody
    @RequestMapping("getHeatmapConfigure.htm")
    public Map<String, Object> getHeatmapConfigure(String uuid) {
        return this.gisManager.getWidgetConfigData(uuid);
    }

    @ResponseBody
    @RequestMapping("getHeatmapConfigureDate.htm")
    public List<Map<String, Object>> getHeatmapConfigureDate(String layerId) {
        return this.gisManager.getHeatmapConfigureDate(layerId);
    }

    /**
     * 获取字段下拉列表
     *
     * @param layerID
     * @return
     */
    @ResponseBody
    @RequestMapping("getLayerIdentifyFields.htm")
    public List<Map<String, Object>> getLayerIdentifyField(String layerID) {
        return this.gisManager.getLayerIdentifyFields(layerID);
    }

    /**
     * 获得配置信息
     *
     * @param layerID 图层ID
     */
    @ResponseBody
    @RequestMapping("getLayerExtProp.htm")
    public Map<String, Object> getLayerExtProp(String layerID) {
        return this.gisManager.getLayerExtProp(layerID);
    }

    /**
     * 存储配置信息
     *
     * @param layerID       图层ID
     * @param extViewID     扩展视图id
     * @param extViewField  扩展视图字段
     * @param extLayerField 图层字段
     */
    @ResponseBody
    @RequestMapping("saveLayerExtProp.htm")
    public ResultInfo saveLayerExtProp(String layerID, String extViewID, String extViewField, String extLayerField) {
        return this.gisManager.saveLayerExtProp(layerID, extViewID, extViewField, extLayerField);
    }

    @ResponseBody
    @RequestMapping("getBizMapTree.htm")
    public List<TreeNode> getBizMapTree() {
        return this.gisManager.getBizMapTree();
    }

    @ResponseBody
    @RequestMapping("getBizMapInfo.htm")
    public BizMap getBizMapInfo(String uuid) {
        return this.gisManager.getBizMapInfo(uuid);
    }

    @ResponseBody
    @RequestMapping("addBizMapOrGroup.htm")
    public ResultInfo addBizMapOrGroup(String parentID, String type) {
        return this.gisManager.addBizMapOrGroup(parentID, type);
    }

    @ResponseBody
    @RequestMapping("delBizMapOrGroup.htm")
    public ResultInfo delBizMapOrGroup(String uuid) {
        return this.gisManager.delBizMapOrGroup(uuid);
    }

    @ResponseBody
    @RequestMapping("saveBizMapOrGroup.htm")
    public ResultInfo saveBizMapOrGroup(@RequestBody BizMap bizMap) {
        return this.gisManager.saveBizMapInfo(bizMap);
    }

    @ResponseBody
    @RequestMapping("getBizMapLayer.htm")
    public List<Map<String, Object>> getBizMapLayer() {
        return this.gisManager.getBizMapLayer();
    }

    @ResponseBody
    @RequestMapping("getBizMapLayerTable.htm")
    public List<Map<String, Object>> getBizMapLayerTable(int bizID) {
        return this.gisManager.getBizMapLayerTable(bizID);
    }

    @ResponseBody
    @RequestMapping("getBizMapLayerTableField.htm")
    public List<Map<String, Object>> getBizMapLayerTableField(int tableID) {
        return this.gisManager.getBizMapLayerTableField(tableID);
    }

    @ResponseBody
    @RequestMapping("getBizMapTarField.htm")
    public List<Map<String, Object>> getBizMapTarField(String tableID) {
        return this.gisManager.getBizMapTarField(tableID);
    }

    @ResponseBody
    @RequestMapping("getBizMapFieldMapping.htm")
    public List<Map<String, Object>> getBizMapFieldMapping(String bizMapUUID) {
        return this.gisManager.getBizMapFieldMapping(bizMapUUID);
    }

    @ResponseBody
    @RequestMapping("addBizMapFieldMapping.htm")
    public ResultInfo addBizMapFieldMapping(String bizMapUUID, int tableID, int fieldID, String layerID, String layerFieldID) {
        return this.gisManager.addBizMapFieldMapping(bizMapUUID, tableID, fieldID, layerID, layerFieldID);
    }

    @ResponseBody
    @RequestMapping("deleteBizMapFieldMapping.htm")
    public ResultInfo deleteBizMapFieldMapping(String uuid) {
        return this.gisManager.deleteBizMapFieldMapping(uuid);
    }

    @ResponseBody
    @RequestMapping("deleteBizMapAllFieldMapping.htm")
    public ResultInfo deleteBizMapAllFieldMapping(String bizMapUUID) {
        return this.gisManager.deleteBizMapAllFieldMapping(bizMapUUID);
    }

    @ResponseBody
    @RequestMapping("replaceBizMapFieldMapping.htm")
    public ResultInfo replaceBizMapFieldMapping(String uuid, int tableID, int fieldID, String layerID, String layerFieldID) {
        return this.gisManager.replaceBizMapFieldMapping(uuid, tableID, fieldID, layerID, layerFieldID);
    }

    @ResponseBody
    @RequestMapping("syncLayerData.htm")
    public ResultInfo syncLayerData(String layerId, String layerName, String tableName) {
        return this.gisManager.syncLayerData(layerId, layerName, tableName);
    }

}
