/*
 * Spring repository for chat data: friend groups, qun groups, qun members and message IDs.
 * getGroupTree and getQunGroupTree both feed a flat, left-joined result set into makeGroupTree,
 * which folds it into group nodes with leaf member nodes. New group and message IDs come from MAX
 * + 1 queries. Member rows for both kinds of group share tbChatGroupMember, told apart by the
 * group's groupType.
 */
package cn.com.quaralio.chat;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 聊天：分组、群、群成员和消息的数据访问
 */
@Repository
public class ChatDao extends CommonDao {

	/**
	 * 用户的好友分组树，分组下为组员
	 */
	public List<TreeNode> getGroupTree(int ownerID) {
		return makeGroupTree(queryForList("SELECT g.groupID, g.groupName, h.humanID memberID, h.humanName memberName"
				+ " FROM tbChatGroup g LEFT JOIN tbChatGroupMember m ON m.groupID = g.groupID"
				+ " LEFT JOIN tbHuman h ON h.humanID = m.memberID"
				+ " WHERE g.ownerID = ? AND g.groupType = 1 ORDER BY g.dispOrder, h.humanName", new Object[] { ownerID }));
	}

	/**
	 * 用户的群分组树，分组下为未解散的群
	 */
	public List<TreeNode> getQunGroupTree(int ownerID) {
		// The status filter sits in the join condition rather than in WHERE, so a group whose only
		// quns have status 2 still appears, with no children.
		return makeGroupTree(queryForList("SELECT g.groupID, g.groupName, q.qunID memberID, q.qunName memberName"
				+ " FROM tbChatGroup g LEFT JOIN tbChatGroupMember m ON m.groupID = g.groupID"
				+ " LEFT JOIN tbChatQun q ON q.qunID = m.memberID AND q.status <> 2"
				+ " WHERE g.ownerID = ? AND g.groupType = 2 ORDER BY g.dispOrder, q.dispOrder", new Object[] { ownerID }));
	}

	/**
	 * Because of the LEFT JOINs, a group with no members yields one row with a null memberID,
	 * which creates the group node and adds no child.
	 */
	private List<TreeNode> makeGroupTree(List<Map<String, Object>> rows) {
		// A LinkedHashMap keeps groups in first-seen order, which follows the SQL ORDER BY
		// dispOrder.
		Map<String, TreeNode> groups = new LinkedHashMap<String, TreeNode>();
		for (Map<String, Object> row : rows) {
			// Keys are built with String.valueOf, so rows for one group match whatever numeric
			// type the driver returns; these are also the IDs the tree exposes.
			String groupID = String.valueOf(row.get("groupID"));
			TreeNode group = groups.get(groupID);
			if (group == null) {
				group = new TreeNode();
				group.setId(groupID);
				group.setText((String) row.get("groupName"));
				group.setChildren(new ArrayList<TreeNode>());
				groups.put(groupID, group);
			}
			if (row.get("memberID") != null) {
				TreeNode member = new TreeNode();
				member.setId(String.valueOf(row.get("memberID")));
				member.setText((String) row.get("memberName"));
				// Member nodes get an empty children list and are flagged as leaves.
				member.setChildren(new ArrayList<TreeNode>());
				member.setLeaf(true);
				group.getChildren().add(member);
			}
		}
		return new ArrayList<TreeNode>(groups.values());
	}

	/**
	 * 全部用户
	 */
	public List<TreeNode> getHumanTree() {
		List<TreeNode> humans = new ArrayList<TreeNode>();
		for (Map<String, Object> row : queryForList("SELECT humanID, humanName FROM tbHuman ORDER BY humanName")) {
			TreeNode human = new TreeNode();
			human.setId(String.valueOf(row.get("humanID")));
			human.setText((String) row.get("humanName"));
			human.setChildren(new ArrayList<TreeNode>());
			human.setLeaf(true);
			humans.add(human);
		}
		return humans;
	}

	/**
	 * 用户各好友分组中已有的组员
	 */
	public List<Integer> getGroupMembers(int ownerID) {
		return queryForList("SELECT m.memberID FROM tbChatGroupMember m JOIN tbChatGroup g ON g.groupID = m.groupID"
				+ " WHERE g.ownerID = ? AND g.groupType = 1", Integer.class, new Object[] { ownerID });
	}

	/**
	 * 把用户加入好友分组
	 */
	public void addGroupMembers(int memberID, int groupID, int ownerID) {
		// Stores the member as memberID and the owner of the group in ownerID.
		update("INSERT INTO tbChatGroupMember (groupID, memberID, ownerID) VALUES (?, ?, ?)", new Object[] { groupID, memberID, ownerID });
	}

	/**
	 * 把群加入成员的群分组
	 */
	public void add2Group(int qunID, int groupID, int memberID) {
		// Here the qun ID is stored in the memberID column and the human in ownerID, which is the
		// shape getQunGroupTree joins on.
		update("INSERT INTO tbChatGroupMember (groupID, memberID, ownerID) VALUES (?, ?, ?)", new Object[] { groupID, qunID, memberID });
	}

	/**
	 * 用户某类型的默认分组（显示顺序最前的），没有时建立
	 */
	public int getNativeGroup(int ownerID, int groupType) {
		// When several groups of this type exist, the one with the lowest dispOrder is returned.
		List<Integer> groupIDs = queryForList("SELECT groupID FROM tbChatGroup WHERE ownerID = ? AND groupType = ? ORDER BY dispOrder",
				Integer.class, new Object[] { ownerID, groupType });
		if (!groupIDs.isEmpty()) {
			return groupIDs.get(0);
		}
		// The new ID is the current maximum across all groups plus one, and it also becomes the
		// dispOrder. For example, a maximum of 41 gives groupID 42 and dispOrder 42, and an empty
		// table gives 1.
		int groupID = queryForObject("SELECT COALESCE(MAX(groupID), 0) + 1 FROM tbChatGroup", Integer.class);
		// The new group row is inserted without a groupName.
		update("INSERT INTO tbChatGroup (groupID, groupType, ownerID, dispOrder) VALUES (?, ?, ?, ?)",
				new Object[] { groupID, groupType, ownerID, groupID });
		return groupID;
	}

	/**
	 * 增加群成员
	 * @param memberType 1群主，3普通成员
	 */
	public void addQunMember(int qunID, int humanID, int memberType) {
		update("INSERT INTO tbChatQunMember (qunID, humanID, memberType) VALUES (?, ?, ?)", new Object[] { qunID, humanID, memberType });
	}

	/**
	 * Deletes every member row of the qun; the overload below deletes a single member.
	 */
	public void removeQunMember(int qunID) {
		update("DELETE FROM tbChatQunMember WHERE qunID = ?", new Object[] { qunID });
	}

	public void removeQunMember(int qunID, int humanID) {
		update("DELETE FROM tbChatQunMember WHERE qunID = ? AND humanID = ?", new Object[] { qunID, humanID });
	}

	public List<Map<String, Object>> getQunInfo(int qunID) {
		// memberCount is a correlated COUNT over tbChatQunMember; the list is empty when no qun
		// has this ID.
		return queryForList("SELECT qunID, qunName, qunDesc, createDate, (SELECT COUNT(*) FROM tbChatQunMember m"
				+ " WHERE m.qunID = q.qunID) memberCount FROM tbChatQun q WHERE qunID = ?", new Object[] { qunID });
	}

	/**
	 * 新消息的ID
	 */
	public int getMessageID() {
		// Next message ID is the table maximum plus one, so an empty table yields 1.
		return queryForObject("SELECT COALESCE(MAX(messageID), 0) + 1 FROM tbChatMessage", Integer.class);
	}
}
