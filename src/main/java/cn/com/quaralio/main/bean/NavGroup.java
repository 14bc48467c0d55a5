/*
 * Plain bean for one navigation group: its ID, its name and the NavItem list under it.
 */
package cn.com.quaralio.main.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航分组，包含分组下的导航项目
 */
public class NavGroup {
	private Integer groupID;
	private String groupName;
	private List<NavItem> items;

	public Integer getGroupID() {
		return groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<NavItem> getItems() {
		return items;
	}

	/**
	 * Accepts only an ArrayList, so callers holding another List must copy it first.
	 */
	public void setItems(ArrayList<NavItem> items) {
		this.items = items;
	}
}
