package cn.com.quaralio.dataview.bean;

import cn.com.quaralio.common.TreeNode;

public class DataViewGroup {
	public static final String GROUP_DESC_DEFAULT;

	public static final String GROUP_NAME_DEFAULT;

	public static final String VIEW_ICON;

	private Integer groupID;

	private String groupName;

	private String groupDesc;

	private Integer parentID;

	private Integer dispOrder;
	
	private static final String[] strings;

	public DataViewGroup() {
	}

	public DataViewGroup(Integer groupID, Integer parentID) {
		this.groupID = groupID;
		this.parentID = parentID;

		this.groupName = (strings[1] + groupID);
		this.groupDesc = (strings[0] + groupID);
	}

	public TreeNode toTreeNode() {
		TreeNode treeNode = new TreeNode(String.valueOf(this.groupID),
				getGroupName(), strings[5], strings[3]);
		treeNode.addAttribute(strings[2], -1);
		treeNode.addAttribute(strings[4], getGroupDesc());
		return treeNode;
	}

	public Integer getGroupID() {
		return this.groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return this.groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public Integer getParentID() {
		return this.parentID;
	}

	public void setParentID(Integer parentID) {
		this.parentID = parentID;
	}

	public Integer getDispOrder() {
		return this.dispOrder;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	// decodes the string table in two parts, each with its own chunk length and seed
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\u0004';
		int seed = 124;
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 113;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = '\f';
			seed = 45;
			position = -1;
			lastPart = true;
		}
		strings = decoded;
		VIEW_ICON = strings[3];
		GROUP_DESC_DEFAULT = strings[0];
		GROUP_NAME_DEFAULT = strings[1];
	}
}
