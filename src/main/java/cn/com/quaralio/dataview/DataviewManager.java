/*
 * Service layer between callers and DataviewDao for data views and their groups. Most methods
 * delegate straight to the DAO, while a synchronized in-memory map holds loaded Dataview objects
 * keyed by view ID. loadDataview fills that map lazily, and several methods that change a stored
 * view through this class remove its entry afterwards so the next load rereads it. Copying a group
 * walks the group hierarchy recursively, inserting new group rows and copying their views.
 * Query-field settings are read from DataGridDao rather than DataviewDao.
 */
package cn.com.quaralio.dataview;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.datagrid.DataGridDao;
import cn.com.quaralio.dataview.bean.DataViewGroup;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.dataview.bean.ListField;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 数据视图管理器：视图及视图分组的维护、字段读取和视图缓存
 */
@Component
public class DataviewManager {

	@Autowired
	private DataviewDao dao;

	@Autowired
	private DataGridDao dataGridDao;

	/** 已加载的数据视图，按视图ID缓存 */
	private final Map<Integer, Dataview> cache = Collections.synchronizedMap(new HashMap<Integer, Dataview>());

	/**
	 * Shared by all instances; the static initializer below makes it a one-element array whose
	 * slot is null until something fills it.
	 */
	private static CommonDao[] daos;

	public static CommonDao[] getDaos() {
		return daos;
	}

	public static void setDaos(CommonDao[] daos) {
		DataviewManager.daos = daos;
	}

	static {
		if (getDaos() == null) {
			setDaos(new CommonDao[1]);
		}
	}

	/**
	 * 全部数据视图及分组的树
	 */
	public List<TreeNode> getDataviewList() {
		return dao.getDataviewList();
	}

	/**
	 * 在分组下新建数据视图
	 */
	public TreeNode addDataview(Integer groupID) {
		// Asks the DAO for a free viewID in tbDataView, passing 100 as the third argument, inserts
		// the new view under the group and returns it as a tree node.
		int viewID = dao.getAvaiableID("tbDataView", "viewID", Integer.valueOf(100));
		Dataview bean = new Dataview(viewID, groupID);
		dao.addDataview(bean);
		return bean.toTreeNode();
	}

	/**
	 * 删除数据视图
	 */
	public void deleteDataview(Integer viewID, String viewName) {
		// Loads from the DAO rather than the cache so the delete sees the stored row; when no row
		// exists a stub holding just the given ID and name is still passed to deleteDataview.
		Dataview data = dao.loadDataview(viewID);
		if (data == null) {
			data = new Dataview();
			data.setViewID(viewID);
			data.setViewName(viewName);
		}
		dao.deleteDataview(data);
		// Drop the cached copy so a later loadDataview does not return the deleted view.
		refreshCache(viewID);
	}

	/**
	 * 检测视图某项值的唯一性
	 */
	public boolean validate(Integer viewID, String validateItem, String value) {
		return dao.validate(viewID, validateItem, value);
	}

	/**
	 * 加载数据视图，先取缓存
	 */
	public Dataview loadDataview(Integer viewID) {
		// The synchronized map guards each get and put separately; a miss loads from the DAO and
		// only non-null results are stored, so a view that does not exist is looked up again on
		// every call.
		Dataview view = cache.get(viewID);
		if (view == null) {
			view = dao.loadDataview(viewID);
			if (view != null) {
				cache.put(viewID, view);
			}
		}
		return view;
	}

	/**
	 * 清除视图缓存，下次加载时重新读取
	 */
	public void refreshCache(Integer viewID) {
		cache.remove(viewID);
	}

	/**
	 * Clearing the entry after the write makes the next loadDataview read the new basic info.
	 */
	public void updateDataviewBasicInfo(Dataview data) {
		dao.updateDataviewBasicInfo(data);
		refreshCache(data.getViewID());
	}

	public void createView(String sql) {
		dao.createView(sql);
	}

	public void updateDataviewSQL(Integer viewID, String viewSQL) {
		dao.updateDataviewSQL(viewID, viewSQL);
	}

	/**
	 * 读取视图字段
	 */
	public void readFields(Integer viewID, String viewName) {
		// Loads the view straight from the DAO, bypassing the cache, and passes it with the given
		// viewName to read its fields.
		dao.readFields(dao.loadDataview(viewID), viewName);
	}

	/**
	 * 视图定义用的全部字段
	 */
	public List<ListField> getListFields4Def(Integer viewID) {
		return dao.getAllFieldsOfView(viewID);
	}

	public List<ListField> getPreviewMeta(Integer viewID) {
		return dao.getPreviewMeta(viewID);
	}

	public void updateListFieldInfo(ListField data) {
		dao.updateListFieldInfo(data);
	}

	/**
	 * 视图数据预览
	 */
	public List<Map<String, Object>> getDatalist(Integer viewID, Integer partID, Integer rows) throws Exception {
		// Goes through the cache, so the view definition used is the one loaded since its last
		// refresh.
		return dao.getDatalist(loadDataview(viewID), partID, rows);
	}

	/**
	 * 校验过滤条件：以人员ID作为部门参数求值后试查询
	 */
	public void validateFilter(String filter, Integer humanID) {
		// A throwaway Dataview named DUAL carries only the filter text; the source built by
		// getDBView(humanID, null) is what the DAO tries out.
		Dataview view = new Dataview();
		view.setViewName("DUAL");
		view.setFilterSQL(filter);
		dao.validateFilter(view.getDBView(humanID, null));
	}

	public void saveFilter(String filter, Integer viewID) {
		dao.saveFilter(filter, viewID);
		refreshCache(viewID);
	}

	/**
	 * 查询字段定义页面的数据：视图及其字段的查询设置
	 */
	public Map<String, Object> getQueryFeildTypeInfo(Integer viewID) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dataview", loadDataview(viewID));
		map.put("fields", dao.getAllFieldsOfView(viewID));
		return map;
	}

	/**
	 * 视图某查询字段的设置
	 */
	public Map<String, Object> loadQueryFieldInfo(int viewID, String fieldName) {
		// Returns the first query field whose fieldName matches ignoring case; a null fieldName or
		// no match yields an empty map rather than null.
		for (Map<String, Object> field : dataGridDao.getQueryFieldList(viewID)) {
			if (fieldName != null && fieldName.equalsIgnoreCase(String.valueOf(field.get("fieldName")))) {
				return field;
			}
		}
		return new HashMap<String, Object>();
	}

	/**
	 * 视图的查询字段
	 */
	public List<Map<String, Object>> getQueryFieldList(int viewID, int humanID) {
		return dataGridDao.getQueryFieldList(viewID);
	}

	public ResultInfo updateQueryField(int viewID, String fieldName, String readonly, String list, String func1,
			String param1, String func1Body, String func2, String param2, String func2Body, String contralName,
			String contralPos) {
		// The cache is cleared only after the update returns, and ResultInfo(1) is returned only
		// then; an exception from the DAO propagates instead.
		dao.updateQueryField(viewID, fieldName, readonly, list, func1, param1, func1Body, func2, param2, func2Body,
				contralName, contralPos);
		refreshCache(viewID);
		return new ResultInfo(1);
	}

	/**
	 * 在父分组下新建视图分组
	 */
	public TreeNode addViewGroup(Integer parentID) {
		// Group IDs are requested with 1 as the third argument, where new views pass 100.
		int groupID = dao.getAvaiableID("tbDataViewGroup", "groupID", Integer.valueOf(1));
		DataViewGroup bean = new DataViewGroup(groupID, parentID);
		dao.addViewGroup(bean);
		return bean.toTreeNode();
	}

	public void updateDataViewGroupInfo(DataViewGroup data) {
		dao.updateDataViewGroupInfo(data);
	}

	public void delViewGroup(Integer groupID, String views) {
		dao.delViewGroup(groupID, views);
	}

	public boolean validateDataViewGroupName(Integer groupID, String validateItem, String value) {
		return dao.validateDataViewGroupName(groupID, validateItem, value);
	}

	/**
	 * 视图的全部字段信息
	 * @param param 请求参数，取其中的viewID
	 */
	public List<Map<String, Object>> getViewFieldSelectInfo(Map param) {
		// viewID is read from the request map and becomes 0 when absent, null or not numeric.
		return dao.getViewFieldSelectInfo(ValueUtils.getInt(param, "viewID", 0));
	}

	/**
	 * 粘贴数据视图到分组
	 * @param type 为cut时移动，否则复制
	 */
	public void pasteDataView(int viewID, int groupID, String type) {
		// Only a move changes the existing view, so only that branch clears its cache entry; a
		// copy leaves the source view as it was.
		if ("cut".equalsIgnoreCase(type)) {
			dao.moveDataView(viewID, groupID);
			refreshCache(viewID);
		} else {
			dao.copyDataView(viewID, groupID);
		}
	}

	/**
	 * 粘贴视图分组到分组下
	 * @param type 为cut时移动，否则连同下级分组和视图一起复制
	 */
	public void pasteDataViewGroup(int groupID, int parentID, String type) {
		if ("cut".equalsIgnoreCase(type)) {
			dao.moveViewGroup(groupID, parentID);
		} else {
			copyViewGroup(groupID, parentID, new HashSet<Integer>());
		}
	}

	/**
	 * copies collects the IDs of groups created during this paste, and a sub-group already in it
	 * is skipped, so when the target lies inside the group being copied the recursion does not
	 * copy its own new groups again.
	 */
	private void copyViewGroup(int groupID, int parentID, Set<Integer> copies) {
		DataViewGroup group = dao.loadViewGroup(groupID);
		if (group == null) {
			return;
		}
		// Views and sub-groups are read before the copy is inserted, so pasting a group into
		// itself does not list the new group among its own children.
		List<Integer> views = dao.getViewIDsOfGroup(groupID);
		List<Integer> subGroups = dao.getSubGroupIDs(groupID);
		int newID = dao.getAvaiableID("tbDataViewGroup", "groupID", Integer.valueOf(1));
		copies.add(newID);
		// The loaded bean is reused as the new row: its ID and parent are overwritten before the
		// insert and its other properties are kept.
		group.setGroupID(newID);
		group.setParentID(parentID);
		dao.addViewGroup(group);
		for (Integer viewID : views) {
			dao.copyDataView(viewID, newID);
		}
		for (Integer subGroupID : subGroups) {
			if (!copies.contains(subGroupID)) {
				copyViewGroup(subGroupID, newID, copies);
			}
		}
	}
}
