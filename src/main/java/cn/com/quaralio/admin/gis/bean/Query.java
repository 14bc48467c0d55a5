/*
 * Holds one query definition and converts it to a TreeNode. toTreeNode always passes null as the
 * parent, so every query node is built as a root, and it uses constants that a static initializer
 * decodes into STRINGS when the class loads.
 */
package cn.com.quaralio.admin.gis.bean;

import cn.com.quaralio.common.TreeNode;

public class Query {
	private String queryID;
	private String configID;
	private String queryName;
	private Integer queryType;
	private Integer dispOrder;
	private String widgetID;

	public String getWidgetID() {
		return widgetID;
	}

	public void setWidgetID(String widgetID) {
		this.widgetID = widgetID;
	}

	public String getQueryID() {
		return queryID;
	}

	public void setQueryID(String queryID) {
		this.queryID = queryID;
	}

	public String getConfigID() {
		return configID;
	}

	public void setConfigID(String configID) {
		this.configID = configID;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public Integer getQueryType() {
		return queryType;
	}

	public void setQueryType(Integer queryType) {
		this.queryType = queryType;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	public TreeNode toTreeNode() {
		// configID, queryType, dispOrder and widgetID are not carried into the node.
		TreeNode node = new TreeNode(queryID, queryName, null, STRINGS[1]);
		node.addAttribute(STRINGS[2], STRINGS[0]);
		return node;
	}

	private static final int[] MASKS = { 54, 66, 70, 77, 107, 107, 5 };

	private static final String[] STRINGS;
	static {
		String[] strings = new String[3];
		// A single unpack call fills all three slots from index 0, so its returned next index is
		// not needed.
		unpack("", (char) 5, 124, strings, 0);
		STRINGS = strings;
	}

	// Splits the packed text into length-prefixed segments and decodes each one with the key.
	private static int unpack(String packed, char firstLength, int key, String[] target, int index) {
		int pos = 0;
		char segmentLength = firstLength;
		while (true) {
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int i = 0;
			do {
				// The XOR mask depends on key and on i % 7; applying the same mask again restores
				// the input.
				chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % 7]));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= packed.length()) {
				return index;
			}
			segmentLength = packed.charAt(pos);
			pos++;
		}
	}

}
