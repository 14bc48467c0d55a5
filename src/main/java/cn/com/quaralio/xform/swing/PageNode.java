/*
 * Holds one tree node's id, label, type and attribute map as given; toString returns the name,
 * which JTree shows as the node label.
 */
package cn.com.quaralio.xform.swing;

import java.util.Map;

class PageNode {
	String id;
	String name;
	String type;
	Map<String, Object> attributes;
	final MultiPage owner;

	public PageNode(MultiPage multiPage, String id, String name, String type, Map attrs) {
		this.owner = multiPage;
		this.id = id;
		this.name = name;
		this.type = type;
		this.attributes = attrs;
	}

	public String toString() {
		return this.name;
	}
}
