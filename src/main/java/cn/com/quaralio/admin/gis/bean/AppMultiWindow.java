/*
 * Describes one multi-window entry as a plain bean: an ID and name, a split setting, four layer
 * strings and ordering fields, each with a bare getter and setter.
 */
package cn.com.quaralio.admin.gis.bean;

public class AppMultiWindow {

    private String configID;
    private String uuid;
    private String multiWindowID;
    private String multiWindowName;
    /**
     * Nothing links windowSplit to the four layer fields, so a value set here neither clears nor
     * requires any of layers1 to layers4; keeping them consistent is up to the caller.
     */
    private Integer windowSplit;
    private String layers1;
    private String layers2;
    private String layers3;
    private String layers4;
    private Integer disporder;
    /**
     * Unlike the string IDs above, reportID is an Integer and stays null until a value is set.
     */
    private Integer reportID;
    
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
	
	public String getMultiWindowID() {
		return multiWindowID;
	}
	
	public void setMultiWindowID(String multiWindowID) {
		this.multiWindowID = multiWindowID;
	}
	
	public String getMultiWindowName() {
		return multiWindowName;
	}
	
	public void setMultiWindowName(String multiWindowName) {
		this.multiWindowName = multiWindowName;
	}
	
	public Integer getWindowSplit() {
		return windowSplit;
	}
	
	public void setWindowSplit(Integer windowSplit) {
		this.windowSplit = windowSplit;
	}
	
	public String getLayers1() {
		return layers1;
	}
	
	public void setLayers1(String layers1) {
		this.layers1 = layers1;
	}
	
	public String getLayers2() {
		return layers2;
	}
	
	public void setLayers2(String layers2) {
		this.layers2 = layers2;
	}
	
	public String getLayers3() {
		return layers3;
	}
	
	public void setLayers3(String layers3) {
		this.layers3 = layers3;
	}
	
	public String getLayers4() {
		return layers4;
	}
	
	public void setLayers4(String layers4) {
		this.layers4 = layers4;
	}
	
	public Integer getDisporder() {
		return disporder;
	}
	
	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}
	
	public Integer getReportID() {
		return reportID;
	}
	
	public void setReportID(Integer reportID) {
		this.reportID = reportID;
	}
}
