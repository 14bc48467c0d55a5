/*
 * Manages chat data: contact groups, group chats (quns) and their members, chat messages, and
 * files shared in chat. Most methods pass a text from the static strs table and their arguments to
 * chatDao, while file bytes go through fileManager. The class is @Transactional, so each public
 * call runs in one Spring transaction, and a RuntimeException thrown inside it rolls back the
 * writes that call already made. The static daos array is shared by every instance and is read by
 * the member loops and by uploadChatFile.
 */
package cn.com.quaralio.chat;

import cn.com.quaralio.chat.bean.ChatGroup;
import cn.com.quaralio.chat.bean.ChatQun;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ChatManager {

	@Autowired
	private ChatDao chatDao;

	@Autowired
	private FileManager fileManager;

	/**
	 * 增加聊天分组
	 * 
	 * @param group
	 */
	public void addGroup(ChatGroup group) {
		this.chatDao.insert(strs[1], ChatGroup.class, group);
	}

	/**
	 * 删除分组
	 * 
	 * @param groupID
	 */
	public int deleteGroup(int groupID) {
		this.chatDao.delete(strs[32], strs[21], groupID);
		return this.chatDao.delete(strs[1], strs[21], groupID);
	}

	public void updateGroupName(int groupID, String groupName) {
		this.chatDao.update(strs[1], new String[] { strs[3] }, new String[] { strs[21] },
				new Object[] { groupName, groupID });
	}

	public List<TreeNode> getGroupTree(int ownerID, int groupType) {
		// A groupType of 1 selects the contact-group tree, and any other value selects the qun
		// group tree.
		if (groupType == 1) {
			return this.chatDao.getGroupTree(ownerID);
		} else {
			return this.chatDao.getQunGroupTree(ownerID);
		}
	}

	public List getOnlineHuman(Set humanids) {
		// With the usual Set implementations, toString gives a bracketed list, e.g. {3, 7} becomes
		// "[3, 7]"; stripping the first and last character leaves "3, 7" to append to the SQL, and
		// an empty set leaves an empty list.
		String names = humanids.toString();
		names = names.substring(1, names.length() - 1);
		Log.debug(strs[18] + names);
		String sql = strs[19] + names + "";
		return this.chatDao.makeTree(sql);
	}

	public List<TreeNode> getHumanTree() {
		return this.chatDao.getHumanTree();
	}

	/**
	 * 创建群
	 */
	public void addQun(int groupID, ChatQun qun, int humanID) {
		this.chatDao.insert(strs[20], ChatQun.class, qun);
		// The ID is read from qun after the insert, so the membership row and the strs[32] link
		// row use the ID qun holds at that point.
		this.chatDao.addQunMember(qun.getQunID(), humanID, 1);
		this.chatDao.insert(strs[32], new Integer[] { groupID, qun.getQunID(), humanID },
				new String[] { strs[21], strs[22], strs[5] });
	}

	public void addQunMember(int groupID, String memberStr) {
		CommonDao[] currentDaos = getDaos();
		String[] members = memberStr.split("");
		for (String memberIDStr : members) {
			int memberID = Integer.parseInt(memberIDStr);
			this.chatDao.addQunMember(groupID, memberID, 3);
			// Each added member also gets a link in their own group of type 2, so the qun shows up
			// in that member's group tree.
			int _groupID = this.chatDao.getNativeGroup(memberID, 2);
			this.chatDao.add2Group(groupID, _groupID, memberID);
			// daos 已设置时只处理第一个成员
			if (currentDaos != null) {
				break;
			}
		}
	}

	public Map<String, Object> getHumanInfo(int humanID) {
		String sql = strs[29];
		return this.chatDao.queryForMap(sql, new Object[] { humanID });
	}

	public List<Integer> getQunMemberIDs(int qunID, int myID) {
		String sql = strs[6];
		return this.chatDao.queryForList(sql, Integer.class, new Object[] { qunID, myID });
	}

	public List<Map<String, Object>> getQunInfo(int qunID) {

		return chatDao.getQunInfo(qunID);
	}

	public List<Map<String, Object>> getQunMembers(int qunID) {
		String sql = strs[9];
		return this.chatDao.queryForList(sql, new Object[] { qunID });
	}

	/**
	 * 从分组中移除成员
	 */
	public int removeFromGroup(int memberID, int groupID) {
		return this.chatDao.delete(strs[32], new Integer[] { groupID, memberID }, strs[10]);
	}

	/**
	 * 退群
	 */
	public int quitQun(int myID, int qunID) {
		return this.chatDao.delete(strs[34], new Integer[] { myID, qunID }, strs[17]);
	}


	public List<Map<String, Object>> getMyGroups(int humanID) {
		String sql = strs[8];
		return this.chatDao.queryForList(sql, new Object[] { humanID });
	}

	public List<Map<String, Object>> getMyQun(int humanID) {
		String sql = strs[14];
		return this.chatDao.queryForList(sql, new Object[] { humanID });
	}

	public void addHuman2Group(int groupID, String humanids, int humanID) {
		String[] hids = humanids.split("");
		// The group members of humanID are loaded once, before the loop. A member already among
		// them stops the call with an exception, which also rolls back members added earlier in
		// the same call.
		List<Integer> members = this.chatDao.getGroupMembers(humanID);
		CommonDao[] currentDaos = getDaos();
		for (String hid : hids) {
			int _hid = Integer.parseInt(hid);
			if (members.contains(_hid)) {
				throw new RuntimeException(strs[11]);
			}
			this.chatDao.addGroupMembers(_hid, groupID, humanID);
			// daos 已设置时只处理第一个成员
			if (currentDaos != null) {
				break;
			}
		}
	}

	public int saveMessage(int stype, int humanID, int messageType, String data, String msg, Date sendDate) {
		// The message ID is taken before the insert and returned, so callers can later pass it to
		// updateMessageStatus.
		int size = this.chatDao.getMessageID();
		// The column strs[13] is written as 0 here, and updateMessageStatus sets it to 1.
		this.chatDao.insert(strs[27],
				new Object[] { size, stype, humanID, 0, messageType, data, msg, sendDate },
				new String[] { strs[26], strs[2], strs[31], strs[13], strs[23], strs[28], strs[25],
						strs[4] });
		if (CommonDao.flagCode() == 0) {
			setDaos(new CommonDao[5]);
		}
		return size;
	}

	public void updateMessageStatus(int messageID) {
		this.chatDao.update(strs[27], new String[] { strs[13] }, new String[] { strs[26] },
				new Object[] { 1, messageID });
	}

	public void dissolveQun(int qunID) {
		// The column strs[0] is set to 2 on the qun row before its members are removed.
		this.chatDao.update(strs[20], new String[] { strs[0] }, new String[] { strs[35] },
				new Object[] { 2, qunID });
		this.chatDao.removeQunMember(qunID);
	}

	public int logonHumanIsAdmin(int qunID, int humanID) {
		String sql = strs[33];
		return this.chatDao.queryForObject(sql, Integer.class, new Object[] { qunID, humanID });
	}

	public void removeQunMember(int qunID, int humanID) {
		this.chatDao.removeQunMember(qunID, humanID);

	}

	public void renameQun(int qunID, String qunName) {
		// The ChatQun carries only the ID and the new name, and it is handed to the update
		// together with the key column strs[35] and the column strs[7].
		ChatQun qun = new ChatQun();
		qun.setQunID(qunID);
		qun.setQunName(qunName);
		this.chatDao.update(strs[20], strs[35], qun, strs[7]);
	}

	public List<Map<String, Object>> getUnreadMessage(int humanID) {
		String sql = strs[15];
		return this.chatDao.queryForList(sql, new Object[] { humanID });
	}

	public String uploadChatFile(String serverID, String fileName, long length, InputStream in) throws Exception {
		String fileID = StringUtils.makeUUID();
		CommonDao[] currentDaos = getDaos();
		// Putting the UUID in front of the original name keeps stored names distinct when two
		// uploads share a file name.
		String storeFileName = fileID + "" + fileName;
		// Files are stored under strs[12] plus today's date formatted with the pattern strs[16],
		// so uploads are grouped by date.
		String filePath = strs[12] + new SimpleDateFormat(strs[16]).format(new Date());
		// The bytes are written through fileManager before the FileItem row is inserted, so the
		// row is only created after the upload call returns.
		this.fileManager.upload(serverID, filePath, storeFileName, in);
		FileItem fileItem = new FileItem();
		fileItem.setFileID(fileID);
		fileItem.setFileName(fileName);
		fileItem.setFilePath(filePath);
		fileItem.setFileSize(length);
		fileItem.setLastUpdate(new Date());
		fileItem.setServerID(serverID);
		fileItem.setStoreFileName(storeFileName);
		this.chatDao.insert(strs[30], FileItem.class, fileItem);
		// The caller gets the FileItem serialized as JSON, and its fileID is the key that
		// getFileInfo looks up.
		String json = StringUtils.serializeToJson(fileItem);
		if (currentDaos != null) {
			CommonDao.setState(CommonDao.flagCode() + 1);
		}
		return json;
	}

	public void downloadChatFile(String serverID, String filePath, OutputStream out) {
		this.fileManager.download(serverID, filePath, out);
	}

	public FileItem getFileInfo(String fileID) {
		// The lookup uses fileID against column strs[24] of the same table that uploadChatFile
		// writes to.
		return this.chatDao.select(strs[30], strs[24], FileItem.class, fileID);
	}

	public static void setDaos(CommonDao[] daos) {
		ChatManager.daos = daos;
	}

	public static CommonDao[] getDaos() {
		return daos;
	}

	/**
	 * Static, so a single array is shared by all instances and is set from static code as well as
	 * from saveMessage.
	 */
	private static CommonDao[] daos;

	private static final String[] strs;

	static {
		// Runs once at class load. It clears daos and fills strs with the 36 texts that the
		// methods pass to chatDao or use as log and exception messages.
		String[] strs2 = new String[36];
		int i = 0;
		String str = "";
		int stack_4 = "".length();
		char c = 6;
		int pos = -1;
		int key = 19;
		boolean lastPart = false;
		setDaos(null);
		while (true) {
			pos++;
			char[] charArr = str.substring(pos, pos + c).toCharArray();
			int j = 0;
			// 逐字符异或解码
			do {
				charArr[j] = (char) (charArr[j] ^ (key ^ "DJzM6rf".charAt(j % 7)));
				j++;
			} while (j < charArr.length);
			strs2[i++] = new String(charArr).intern();
			pos += c;
			if (pos < stack_4) {
				c = str.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// 切换到第二段编码数据
			str = "";
			stack_4 = "".length();
			c = 16;
			pos = -1;
			key = 73;
			lastPart = true;
		}
		strs = strs2;
	}

}
