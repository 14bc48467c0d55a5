package cn.com.quaralio.main.bean;

import cn.com.quaralio.common.TreeNode;

public class DataImportGroup {
	int groupID;
	String groupName;
	int parentID;
	public int getGroupID() {
		return groupID;
	}
	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getParentID() {
		return parentID;
	}
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
	public TreeNode toTreeNode() {
		TreeNode node = new TreeNode(String.valueOf(groupID),groupName,String.valueOf(parentID),strings[1]);
		node.addAttribute(strings[2], strings[0]);
		return node;
	}
	private static final String[] strings;
	// decodes the obfuscated string table: a length-prefixed blob, each chunk xor-ed with a key and a 7-step mask
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 110;
					break;
				}
				chars[index] = (char) (chars[index] ^ (32 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
