/*
 * Holds display settings for one table as a mutable bean: flags for showing it in the map, legend,
 * table view, tooltip and feature layer, plus render, compare and chart fields. Each getter and
 * setter reads or overwrites its field directly, with no validation or cross-field checks.
 */
package cn.com.quaralio.admin.gis.bean;

public class SpatialTable {
	/**
	 * tableID is a primitive int, so an unset instance reports 0 as its ID.
	 */
	private int tableID;
	/**
	 * The is and show fields are ints rather than booleans. Nothing here restricts them to 0 or 1,
	 * and a new instance has every one at 0.
	 */
	private int isSpatialTable;
	private int showInMap;
	private int showLegend;
	private int showTable;
	/**
	 * geometryType is an int code here, unlike the String geometryType in Layer, so values cannot
	 * be copied between the two without conversion.
	 */
	private int geometryType;
	private int showTip;
	private String renderField;
	private String compareField;
	private int renderType;
	private int showInFeatureLayer;
	private String featureLayerUrl;
	private String layerRenderField;
	/**
	 * pointRenderStyle, showType and chartID are boxed Integers that start as null, unlike the
	 * primitives around them.
	 */
	private Integer pointRenderStyle;
	private Integer showType;
	private Integer chartID;
	private String chartGroupField;
	/**
	 * chartSize is a primitive int that defaults to 0. Its accessors sit first in the class but
	 * behave like the rest.
	 */
	private int chartSize;

	public int getChartSize() {
		return chartSize;
	}

	public void setChartSize(int chartSize) {
		this.chartSize = chartSize;
	}

	public int getTableID() {
		return tableID;
	}

	public void setTableID(int tableID) {
		this.tableID = tableID;
	}

	public int getIsSpatialTable() {
		return isSpatialTable;
	}

	public void setIsSpatialTable(int isSpatialTable) {
		this.isSpatialTable = isSpatialTable;
	}

	public int getShowInMap() {
		return showInMap;
	}

	public void setShowInMap(int showInMap) {
		this.showInMap = showInMap;
	}

	public int getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(int showLegend) {
		this.showLegend = showLegend;
	}

	public int getShowTable() {
		return showTable;
	}

	public void setShowTable(int showTable) {
		this.showTable = showTable;
	}

	public int getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(int geometryType) {
		this.geometryType = geometryType;
	}

	public int getShowTip() {
		return showTip;
	}

	public void setShowTip(int showTip) {
		this.showTip = showTip;
	}

	public String getRenderField() {
		return renderField;
	}

	public void setRenderField(String renderField) {
		this.renderField = renderField;
	}

	public String getCompareField() {
		return compareField;
	}

	public void setCompareField(String compareField) {
		this.compareField = compareField;
	}

	public int getRenderType() {
		return renderType;
	}

	public void setRenderType(int renderType) {
		this.renderType = renderType;
	}

	public int getShowInFeatureLayer() {
		return showInFeatureLayer;
	}

	public void setShowInFeatureLayer(int showInFeatureLayer) {
		this.showInFeatureLayer = showInFeatureLayer;
	}

	public String getFeatureLayerUrl() {
		return featureLayerUrl;
	}

	public void setFeatureLayerUrl(String featureLayerUrl) {
		this.featureLayerUrl = featureLayerUrl;
	}

	public String getLayerRenderField() {
		return layerRenderField;
	}

	public void setLayerRenderField(String layerRenderField) {
		this.layerRenderField = layerRenderField;
	}

	public Integer getPointRenderStyle() {
		return pointRenderStyle;
	}

	public void setPointRenderStyle(Integer pointRenderStyle) {
		this.pointRenderStyle = pointRenderStyle;
	}

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	public Integer getChartID() {
		return chartID;
	}

	public void setChartID(Integer chartID) {
		this.chartID = chartID;
	}

	public String getChartGroupField() {
		return chartGroupField;
	}

	public void setChartGroupField(String chartGroupField) {
		this.chartGroupField = chartGroupField;
	}

}
