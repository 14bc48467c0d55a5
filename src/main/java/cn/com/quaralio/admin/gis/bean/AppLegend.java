/*
 * Stores the settings of one legend as a plain bean keyed by configID and uuid, with unchecked
 * getters and setters.
 */
package cn.com.quaralio.admin.gis.bean;

public class AppLegend {

    private String configID;
    private String uuid;
    /**
     * The sizes are Integer, so they may be null, and the bean does not reject zero or negative
     * values.
     */
    private Integer columns;
    private Integer width;
    private Integer height;
    /**
     * An Integer rather than a boolean, so any value, including null, is accepted unchanged.
     */
    private Integer showLayerName;
    private String layers;
    
	public String getConfigID() {
		return configID;
	}
	
	public void setConfigID(String configID) {
		this.configID = configID;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public Integer getColumns() {
		return columns;
	}
	
	public void setColumns(Integer columns) {
		this.columns = columns;
	}
	
	public Integer getWidth() {
		return width;
	}
	
	public void setWidth(Integer width) {
		this.width = width;
	}
	
	public Integer getHeight() {
		return height;
	}
	
	public void setHeight(Integer height) {
		this.height = height;
	}
	
	public Integer getShowLayerName() {
		return showLayerName;
	}
	
	public void setShowLayerName(Integer showLayerName) {
		this.showLayerName = showLayerName;
	}
	
	public String getLayers() {
		return layers;
	}
	
	public void setLayers(String layers) {
		this.layers = layers;
	}
}
