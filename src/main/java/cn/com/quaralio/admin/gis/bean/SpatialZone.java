/*
 * Stores one zone record tied to a theme and converts it to a TreeNode whose parent is always
 * null, so each zone becomes a root node. The labels it attaches come from STRINGS, decoded once
 * in a static initializer.
 */
package cn.com.quaralio.admin.gis.bean;

import cn.com.quaralio.common.TreeNode;

public class SpatialZone {
	private String zoneID;
	private String zoneName;
	private String themeID;
	private String zoneData;
	private String zoneType;
	private Integer dispOrder;

	public String getZoneType() {
		return zoneType;
	}

	public void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}

	public String getZoneData() {
		return zoneData;
	}

	public void setZoneData(String zoneData) {
		this.zoneData = zoneData;
	}

	public String getZoneID() {
		return zoneID;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	public TreeNode toTreeNode() {
		// themeID, zoneData, zoneType and dispOrder are dropped. Unlike Query and Canton, the
		// fourth constructor argument is STRINGS[2] and the attribute pair is STRINGS[0] to
		// STRINGS[1].
		TreeNode node = new TreeNode(zoneID, zoneName, null, STRINGS[2]);
		node.addAttribute(STRINGS[0], STRINGS[1]);
		return node;
	}

	private static final int[] MASKS = { 119, 121, 13, 116, 27, 40, 112 };

	private static final String[] STRINGS;
	static {
		String[] strings = new String[3];
		// One call fills all three slots starting at 0. Each segment after the first is preceded
		// by a char giving its length.
		unpack("", (char) 4, 93, strings, 0);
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
				chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % 7]));
				i++;
			} while (i < chars.length);
			// Interning lets equal decoded strings share one instance.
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
