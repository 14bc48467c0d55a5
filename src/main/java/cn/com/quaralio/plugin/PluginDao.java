/*
 * Reads and writes the plugin registry table tbPlugin and the parameter table tbPluginParam
 * through the inherited CommonDao query and update helpers. getPluginList groups registered
 * plugins into a two-level tree. savePlugin registers or re-enables a plugin after installation.
 * deletePlugin removes a plugin, and its parameters unless told to keep them. PluginManager is the
 * caller that turns these row counts and maps into results.
 */
package cn.com.quaralio.plugin;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 插件：插件登记信息和插件参数的数据访问
 */
@Repository
public class PluginDao extends CommonDao {

	private static int counter;

	public static int getCounter() {
		return counter;
	}

	public static void setCounter(int value) {
		counter = value;
	}

	/**
	 * 按状态列出插件，插件挂在其分组下
	 */
	public List<TreeNode> getPluginList(int status) {
		// Sorting by groupName first means all rows of a group arrive together, and dispOrder then
		// orders plugins inside each group.
		List<Map<String, Object>> rows = queryForList("SELECT pluginID, pluginName, pluginVersion, groupName, status"
				+ " FROM tbPlugin WHERE status = ? ORDER BY groupName, dispOrder", new Object[] { status });
		// LinkedHashMap keeps groups in first-seen order, which is the SQL group order, so the
		// returned list stays sorted.
		Map<String, TreeNode> groups = new LinkedHashMap<String, TreeNode>();
		for (Map<String, Object> row : rows) {
			// A null groupName becomes the text "null" and forms its own group.
			String groupName = String.valueOf(row.get("groupName"));
			TreeNode group = groups.get(groupName);
			if (group == null) {
				group = new TreeNode(groupName, false, groupName);
				group.setChildren(new ArrayList<TreeNode>());
				groups.put(groupName, group);
			}
			TreeNode node = new TreeNode(String.valueOf(row.get("pluginID")), true, String.valueOf(row.get("pluginName")));
			// The whole row, including version and status, travels with the node as its
			// attributes.
			node.setAttributes(row);
			group.getChildren().add(node);
		}
		return new ArrayList<TreeNode>(groups.values());
	}

	public Map<String, Object> getPlugin(String pluginID) {
		List<Map<String, Object>> rows = queryForList("SELECT * FROM tbPlugin WHERE pluginID = ?", new Object[] { pluginID });
		// Yields null for an unknown ID, which PluginManager.uninstall uses as its not-found
		// check.
		return rows.isEmpty() ? null : rows.get(0);
	}

	public int setStatus(String pluginID, int status) {
		// Returns the number of rows changed, 0 when the ID is not registered.
		return update("UPDATE tbPlugin SET status = ? WHERE pluginID = ?", new Object[] { status, pluginID });
	}

	/**
	 * 登记安装的插件，已登记的更新版本并启用
	 */
	public void savePlugin(String pluginID, String pluginVersion) {
		// Acts as an upsert: if no row matched the UPDATE, it inserts a new row. A new plugin gets
		// its ID as its name, an empty group, status 1 and dispOrder 0.
		if (update("UPDATE tbPlugin SET pluginVersion = ?, status = 1, installDate = ? WHERE pluginID = ?",
				new Object[] { pluginVersion, new Date(), pluginID }) == 0) {
			update("INSERT INTO tbPlugin (pluginID, pluginName, pluginVersion, groupName, status, installDate, dispOrder)"
					+ " VALUES (?, ?, ?, ?, 1, ?, 0)", new Object[] { pluginID, pluginID, pluginVersion, "", new Date() });
		}
	}

	public void deletePlugin(String pluginID, boolean reserveData) {
		// With reserveData true the parameter rows stay, so a reinstall under the same ID finds
		// its old parameters.
		if (!reserveData) {
			update("DELETE FROM tbPluginParam WHERE pluginID = ?", new Object[] { pluginID });
		}
		update("DELETE FROM tbPlugin WHERE pluginID = ?", new Object[] { pluginID });
	}

	public List<Map<String, Object>> getParams(String pluginID) {
		return queryForList("SELECT paramName, paramValue FROM tbPluginParam WHERE pluginID = ?", new Object[] { pluginID });
	}
}
