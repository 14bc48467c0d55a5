/*
 * Carries one application configuration record as a mutable bean: each field is private and
 * reached only through a plain getter and setter pair. There is no constructor beyond the default,
 * no validation and no equals or hashCode override. Values are kept exactly as given, so two
 * instances with the same configID still compare unequal under equals.
 */
package cn.com.quaralio.admin.gis.bean;

import java.util.Date;

public class AppConfig 
{
	/**
	 * Both IDs are free strings; the bean neither checks their format nor relates configID to
	 * parentID.
	 */
	private String configID;
	private String configName;
	private String configDesc;
	private String parentID;
	/**
	 * Held as one raw string that the bean never parses, so any structure inside it is up to the
	 * code that writes and reads it.
	 */
	private String configData;
	/**
	 * The Integer fields start as null rather than 0, so code that sorts on disporder or branches
	 * on itemType must handle a missing value.
	 */
	private Integer disporder;
	private Integer itemType;
	private Date createDate;

	/**
	 * These three map-view values have the same names as fields of AppMap but are independent
	 * fields; setting one here does not change an AppMap.
	 */
	private String zoomLevelTypeID;		// 缩放级别方案
	private String fullExtent;			// 全图范围
	private String initialExtent;		// 初始范围

	/**
	 * Each server ID has a matching URL field further down, and the setters are independent, so
	 * updating an ID leaves its URL as it was and the caller must keep the pair in step.
	 */
	private String printServerID;		// 打印服务
	private String geometryServerID;	// 几何服务

	private Integer toolBarStyle;       // 工具栏风格
	private Integer menuBarStyle;   // 菜单栏风格

	private String printServerUrl;
	private String geometryServerUrl;

	private String analysisServerID;		// 分析服务
	private String analysisServerUrl;

	/**
	 * A primitive int, unlike the Integer fields, so a fresh bean reports 0 here instead of null.
	 */
	private int useMaskLayer;
	private String maskLayerID;

	public int getUseMaskLayer() {
		return useMaskLayer;
	}

	public void setUseMaskLayer(int useMaskLayer) {
		this.useMaskLayer = useMaskLayer;
	}

	public String getMaskLayerID() {
		return maskLayerID;
	}

	public void setMaskLayerID(String maskLayerID) {
		this.maskLayerID = maskLayerID;
	}

	public String getAnalysisServerID() {
		return analysisServerID;
	}

	public void setAnalysisServerID(String analysisServerID) {
		this.analysisServerID = analysisServerID;
	}

	public String getAnalysisServerUrl() {
		return analysisServerUrl;
	}

	public void setAnalysisServerUrl(String analysisServerUrl) {
		this.analysisServerUrl = analysisServerUrl;
	}

	public String getPrintServerUrl() {
		return printServerUrl;
	}

	public void setPrintServerUrl(String printServerUrl) {
		this.printServerUrl = printServerUrl;
	}

	public String getGeometryServerUrl() {
		return geometryServerUrl;
	}

	public void setGeometryServerUrl(String geometryServerUrl) {
		this.geometryServerUrl = geometryServerUrl;
	}

	public String getConfigID() {
		return configID;
	}

	public void setConfigID(String configID) {
		this.configID = configID;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it also changes this bean's
	 * createDate.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getConfigDesc() {
		return configDesc;
	}

	public void setConfigDesc(String configDesc) {
		this.configDesc = configDesc;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getConfigData() {
		return configData;
	}

	public void setConfigData(String configData) {
		this.configData = configData;
	}

	public Integer getDisporder() {
		return disporder;
	}

	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}

	public Integer getItemType() {
		return itemType;
	}

	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}

	public String getZoomLevelTypeID() {
		return zoomLevelTypeID;
	}

	public void setZoomLevelTypeID(String zoomLevelTypeID) {
		this.zoomLevelTypeID = zoomLevelTypeID;
	}

	public String getFullExtent() {
		return fullExtent;
	}

	public void setFullExtent(String fullExtent) {
		this.fullExtent = fullExtent;
	}

	public String getInitialExtent() {
		return initialExtent;
	}

	public void setInitialExtent(String initialExtent) {
		this.initialExtent = initialExtent;
	}

	public String getPrintServerID() {
		return printServerID;
	}

	public void setPrintServerID(String printServerID) {
		this.printServerID = printServerID;
	}

	public String getGeometryServerID() {
		return geometryServerID;
	}

	public void setGeometryServerID(String geometryServerID) {
		this.geometryServerID = geometryServerID;
	}

	public Integer getToolBarStyle() {
		return toolBarStyle;
	}

	public void setToolBarStyle(Integer toolBarStyle) {
		this.toolBarStyle = toolBarStyle;
	}

	public Integer getMenuBarStyle() {
		return menuBarStyle;
	}

	public void setMenuBarStyle(Integer menuBarStyle) {
		this.menuBarStyle = menuBarStyle;
	}
}
