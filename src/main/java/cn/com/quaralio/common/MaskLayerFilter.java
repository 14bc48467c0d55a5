/*
 * Carries one filter of a mask layer, with its id, the id of its layer, a name and SQL text, and
 * can build a tree node from itself.
 */
package cn.com.quaralio.common;

/**
 * 掩码对象对应的过滤器；
 */
public class MaskLayerFilter {

	private String filterID;
	private String layerID;
	private String filterName;
	private String filterSql;
	
	private static final String NODE_TYPE = "".intern();
	
	public String getFilterID() {
		return filterID;
	}
	public void setFilterID(String filterID) {
		this.filterID = filterID;
	}
	public String getLayerID() {
		return layerID;
	}
	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}
	public String getFilterName() {
		return filterName;
	}
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
	public String getFilterSql() {
		return filterSql;
	}
	public void setFilterSql(String filterSql) {
		this.filterSql = filterSql;
	}
	public TreeNode toTreeNode() {
		// A new TreeNode is built on each call from filterID, filterName, an empty string and
		// NODE_TYPE; layerID and filterSql are not passed on.
		TreeNode otherFilter = new TreeNode(filterID, filterName, "", NODE_TYPE);
		return otherFilter;
	}
	
}
