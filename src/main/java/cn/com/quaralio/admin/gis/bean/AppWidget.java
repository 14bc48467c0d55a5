/*
 * Carries one widget's settings as a plain bean and can turn itself into a TreeNode. Most members
 * are unchecked getters and setters over strings and Integers. toTreeNode reads widgetID and
 * widgetName and builds the node's fourth argument from two strings, which the static initializer
 * computes into parts once when the class loads, plus a value looked up in the caller's map.
 */
package cn.com.quaralio.admin.gis.bean;

import cn.com.quaralio.common.TreeNode;

import java.util.Map;

public class AppWidget {

    private String configID;
    private String uuid;
    private String widgetID;
    private String widgetName;
    private Integer marginTop;
    private Integer marginBottom;
    private Integer marginLeft;
    private Integer marginRight;
    private Integer disporder;
    private String configData;
    private Integer widgetType;
    private String icon;
    private String parentID;
    private Integer showType;
    /**
     * Each symbol setting is kept as an opaque string; the bean neither parses these strings nor
     * checks them against widgetSymbolTypes.
     */
    private String pointSymbol;
    private String lineSymbol;
    private String polygonSymbol;
    private String bufferSymbol;
    private String selectedSymbol;
    private String widgetSymbolTypes;
    
	public String getWidgetSymbolTypes() {
		return widgetSymbolTypes;
	}

	public void setWidgetSymbolTypes(String widgetSymbolTypes) {
		this.widgetSymbolTypes = widgetSymbolTypes;
	}

	public String getPointSymbol() {
		return pointSymbol;
	}
	
	public void setPointSymbol(String pointSymbol) {
		this.pointSymbol = pointSymbol;
	}
	
	public String getLineSymbol() {
		return lineSymbol;
	}
	
	public void setLineSymbol(String lineSymbol) {
		this.lineSymbol = lineSymbol;
	}
	
	public String getPolygonSymbol() {
		return polygonSymbol;
	}
	
	public void setPolygonSymbol(String polygonSymbol) {
		this.polygonSymbol = polygonSymbol;
	}
	
	public String getBufferSymbol() {
		return bufferSymbol;
	}
	
	public void setBufferSymbol(String bufferSymbol) {
		this.bufferSymbol = bufferSymbol;
	}
	
	public String getSelectedSymbol() {
		return selectedSymbol;
	}
	
	public void setSelectedSymbol(String selectedSymbol) {
		this.selectedSymbol = selectedSymbol;
	}
	
	public String getConfigID() {
		return configID;
	}
	
	public void setConfigID(String configID) {
		this.configID = configID;
	}
	
	public String getWidgetID() {
		return widgetID;
	}
	
	public void setWidgetID(String widgetID) {
		this.widgetID = widgetID;
	}
	
	public String getWidgetName() {
		return widgetName;
	}
	
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}
	
	public Integer getMarginTop() {
		return marginTop;
	}
	
	public void setMarginTop(Integer marginTop) {
		this.marginTop = marginTop;
	}
	
	public Integer getMarginBottom() {
		return marginBottom;
	}
	
	public void setMarginBottom(Integer marginBottom) {
		this.marginBottom = marginBottom;
	}
	
	public Integer getMarginLeft() {
		return marginLeft;
	}
	
	public void setMarginLeft(Integer marginLeft) {
		this.marginLeft = marginLeft;
	}
	
	public Integer getMarginRight() {
		return marginRight;
	}
	
	public void setMarginRight(Integer marginRight) {
		this.marginRight = marginRight;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public Integer getDisporder() {
		return disporder;
	}
	
	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}
	
	public String getConfigData() {
		return configData;
	}
	
	public void setConfigData(String configData) {
		this.configData = configData;
	}
	
	public Integer getWidgetType() {
		return widgetType;
	}
	
	public void setWidgetType(Integer widgetType) {
		this.widgetType = widgetType;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getParentID() {
		return parentID;
	}
	
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	
	public Integer getShowType() {
		return showType;
	}
	
	public void setShowType(Integer showType) {
		this.showType = showType;
	}
	
	/**
	 * attrs must not be null, since it is read with get before the node is built; the same map is
	 * then passed to setAttributes.
	 */
	public TreeNode toTreeNode(Map<String, Object> attrs) 
	{
		// parts[0] is the lookup key and parts[1] the prefix; if the key is absent,
		// StringBuilder.append writes the text null after the prefix.
		TreeNode node = new TreeNode(this.widgetID, this.widgetName, null, new StringBuilder().append(parts[1]).append(attrs.get(parts[0])).toString());
		node.setAttributes(attrs);
		return node;
	}

	private static final String[] parts;

    /**
     * Splits the packed string into chunks, reverses a per-character XOR on each chunk and stores
     * the results in ss. The first chunk has a fixed length of 4, and each later chunk is preceded
     * by one character giving its length.
     */
    static 
    {
        String ss[] = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        // Starts at -1 because the loop increments before reading; this puts the first chunk at
        // offset 0 and later steps over each length character.
        int offset = -1;
        while (true)
        {
            offset++;
            char ac[] = packed.substring(offset, offset + chunkLength).toCharArray();
            int length = ac.length;
            int pos = 0;
            // a chunk of at most one character is decoded once before the bounds check
            boolean decode = length <= 1;
            while (decode || pos < length)
            {
                int mask;
                // The key cycles through seven masks by position, each combined with 19; for pos
                // 8, 8 % 7 = 1 picks mask 75, and 19 ^ 75 = 88 is the value XORed in.
                switch (pos % 7)
                {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                // Replaces each character in place with itself XOR the key, an operation that is
                // its own inverse.
                ac[pos] = (char)(ac[pos] ^ (19 ^ mask));
                pos++;
                decode = false;
            }
            // Interning returns the canonical String instance; ss has room for two results, and
            // count tracks how many chunks have been stored.
            ss[count++] = (new String(ac)).intern();
            // Moves offset past the chunk onto the next chunk's length character; for a
            // 4-character first chunk at 0, offset becomes 4, the length is read from index 4 and
            // the next chunk starts at 5.
            if ((offset += chunkLength) >= packedLength)
                break;
            // the next chunk length is stored in front of the chunk
            chunkLength = packed.charAt(offset);
        }
        // Assigned once after the loop ends, so the single final array is shared by all instances.
        parts = ss;
    }
}
