/*
 * Stores one zone record and turns it into a TreeNode, mapping one constant parent ID to null so
 * that the node becomes a root. Its text constants are XOR-decoded into STRINGS once, in a static
 * initializer, before any toTreeNode call can use them.
 */
package cn.com.quaralio.admin.gis.bean;

import cn.com.quaralio.common.TreeNode;

public class Canton {
	private String zoneID;
	private String zoneName;
	private String parentID;
	private String zoneData;
	private Integer dispOrder;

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

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	public TreeNode toTreeNode() {
		String parent = this.parentID;
		// Calling equals on the constant keeps a null parentID from throwing; a null parent simply
		// stays null.
		if (STRINGS[3].equals(this.parentID)) {
			parent = null;
		}
		TreeNode node = new TreeNode(zoneID, zoneName, parent, STRINGS[1]);
		node.addAttribute(STRINGS[2], STRINGS[0]);
		return node;
	}

	private static final int[] MASKS = { 103, 112, 116, 19, 124, 107, 18 };

	private static final String[] STRINGS;
	static {
		String[] strings = new String[4];
		// The first call fills slots from 0 and returns the next free index, so the second call
		// appends after it. The four-slot array must hold both.
		int count = unpack("", (char) 6, 21, strings, 0);
		unpack("", (char) 4, 103, strings, count);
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
				// Each char is XORed with key ^ MASKS[i % 7], so the mask table repeats every
				// seven chars; position 8 reuses MASKS[1].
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
