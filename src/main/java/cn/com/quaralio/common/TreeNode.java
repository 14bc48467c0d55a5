/*
 * Mutable node for a front-end tree, carrying identity and label strings, display flags, a depth
 * level, a free-form attribute map and a list of child nodes. The attribute map and child list
 * start empty and non-null. Their setters replace the reference rather than copying entries, so
 * later addAttribute or getChildren().add calls write into whatever map or list was passed in.
 * Tree builders in this code link nodes by adding children to a parent's list.
 */
package cn.com.quaralio.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树节点
 * <p>id、text、iconCls、state、checked、attributes、children为前端树控件使用的属性
 */
public class TreeNode {
	private String id;
	private String text;
	private String pID;
	private String iconCls;
	private String state;
	private boolean checked;
	private boolean leaf;
	private int level;
	/**
	 * A raw Map, so setAttributes can take any map, such as a query row; getAttributes casts it to
	 * Map<String, Object> without checking.
	 */
	private Map attributes = new HashMap<String, Object>();
	private List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode() {
	}

	public TreeNode(String id, String text, String pID, String iconCls) {
		this.id = id;
		this.text = text;
		this.pID = pID;
		this.iconCls = iconCls;
	}

	public TreeNode(String id, boolean leaf, String text) {
		this.id = id;
		this.leaf = leaf;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	/**
	 * Takes any object so numeric keys from query rows can be passed straight in; a null id stays
	 * null instead of becoming the text null.
	 */
	public void setId(Object id) {
		this.id = id == null ? null : id.toString();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	/**
	 * Numeric variant of setpID; for example 7 is stored as the string "7".
	 */
	public void setPid(int pid) {
		this.pID = String.valueOf(pid);
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Keeps the passed map itself, so a query row given here is changed by later addAttribute
	 * calls; it must not be null if getAttribute or addAttribute will be used.
	 */
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@SuppressWarnings("unchecked")
	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	/**
	 * Keeps the passed list itself, so tree builders can add children to it afterwards; it must
	 * not be null before getChildren().add is used.
	 */
	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}
}
