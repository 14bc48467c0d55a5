/*
 * Base form object that holds an id, a type, flags, a property map and a tree of child objects
 * tied to a Swing Page. Loading works from either a map or a legacy Jackson tree. Each level
 * copies its own keys into the property map and binds matching public fields, then builds a typed
 * child for each child entry and recurses into it. The child's page is set before it loads, and it
 * is attached only after, so the page indexes it under the id it just loaded. getConfig walks the
 * same tree back into nested maps.
 */
package cn.com.quaralio.xform.bean;

import cn.com.quaralio.util.Log;
import cn.com.quaralio.xform.swing.Page;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 表单对象的基类：编号、类型、属性、上下级关系和所在页面
 */
public class XObject {
	/**
	 * Unknown keys are ignored when binding, so every config key can be passed to updateValue even
	 * though most have no matching field; they remain available through config.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(
			DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public String id;
	public String xtype;
	public boolean enable = true;
	public boolean show = true;
	public List<XObject> children = new ArrayList<XObject>();

	// === Runtime Stuff ===
	@JsonIgnore
	public XObject parent;
	@JsonIgnore
	public Page page;
	@JsonIgnore
	public Object oldVal;
	@JsonIgnore
	protected Object value;
	@JsonIgnore
	protected Map<String, Object> config = new LinkedHashMap<String, Object>();

	public String getProperty(String name) {
		return getProperty(name, "");
	}

	public String getProperty(String name, String defaultValue) {
		Object property = config.get(name);
		// A missing key gives defaultValue; a present non-string value is returned through
		// toString, so a stored Boolean true reads as "true".
		return property == null ? defaultValue : property.toString();
	}

	public void setProperty(String name, Object property) {
		config.put(name, property);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

	public List<XObject> getChildren() {
		return children;
	}

	public XObject getParent() {
		return parent;
	}

	/**
	 * 挂到上级对象下，并登记到所在页面
	 */
	public void setParent(XObject parent) {
		// Adds this to the parent's children list before registering with the page, so it never
		// runs with a null parent. Calling it twice adds the object to the list twice.
		this.parent = parent;
		parent.children.add(this);
		// An explicitly set page takes priority; otherwise the parent's page is inherited, and an
		// object with no page at all is simply not registered.
		if (page == null)
			page = parent.page;
		if (page != null)
			page.addObject(this);
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * 页面配置：本对象的属性及下级对象的配置
	 */
	@JsonIgnore
	public Map<String, Object> getConfig() {
		// Starts from a copy, so callers cannot change this object's properties through the
		// result. A "children" key is added only when there are children, and each entry is built
		// by the same recursion.
		Map<String, Object> result = new LinkedHashMap<String, Object>(config);
		if (!children.isEmpty()) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (XObject child : children)
				list.add(child.getConfig());
			result.put("children", list);
		}
		return result;
	}

	/**
	 * 由页面配置加载本对象及下级对象
	 */
	@SuppressWarnings("unchecked")
	public void load(Map<String, Object> map) {
		Map<String, Object> properties = new LinkedHashMap<String, Object>(map);
		// "children" is taken out before the properties are stored or bound, so it never appears
		// in config and never overwrites the children list through updateValue.
		Object list = properties.remove("children");
		loadProperties(properties);
		if (list instanceof List) {
			for (Object item : (List<Object>) list) {
				if (item instanceof Map) {
					// The child's class is chosen from its own "xtype" entry; a missing or
					// non-string-free entry falls through to a plain XObject.
					XObject child = createChild((String) ((Map<String, Object>) item).get("xtype"));
					// The page must be set before load so that grandchildren attached inside
					// child.load inherit it; setParent comes last so the id is already bound when
					// the page indexes the child.
					child.page = page;
					child.load((Map<String, Object>) item);
					child.setParent(this);
				}
			}
		}
	}

	/**
	 * 由旧格式的Json加载本对象及下级对象
	 */
	@SuppressWarnings("unchecked")
	public void loadLegacyJson(JsonNode root) {
		// The whole node, children included, is converted to a map and then children is dropped,
		// mirroring load; the child nodes are still read from root below.
		Map<String, Object> properties = mapper.convertValue(root, LinkedHashMap.class);
		properties.remove("children");
		loadProperties(properties);
		JsonNode list = root.get("children");
		if (list != null && list.isArray()) {
			for (JsonNode item : list) {
				// An item without "xtype" passes null, which createChild turns into a plain
				// XObject.
				XObject child = createChild(item.has("xtype") ? item.get("xtype").asText() : null);
				child.page = page;
				child.loadLegacyJson(item);
				child.setParent(this);
			}
		}
	}

	private void loadProperties(Map<String, Object> properties) {
		// Properties go into config first, so they are kept even when binding to fields fails
		// below.
		config.putAll(properties);
		try {
			mapper.updateValue(this, properties);
		} catch (Exception e) {
			// A binding failure is only logged, leaving the object partly loaded rather than
			// aborting the tree.
			Log.error(e);
		}
	}

	/**
	 * 按类型建下级对象：类型xxx对应本包中的类Xxxx，没有对应的类时为普通对象
	 */
	protected XObject createChild(String type) {
		if (StringUtils.isNotBlank(type)) {
			try {
				// For example, type "text" becomes XText in this package; capitalize changes only
				// the first letter.
				Class<?> c = Class.forName(XObject.class.getPackage().getName() + ".X" + StringUtils.capitalize(type));
				// A class that exists but is not an XObject also falls through to the plain
				// object.
				if (XObject.class.isAssignableFrom(c))
					return (XObject) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// 没有对应的类
			}
		}
		return new XObject();
	}

	public Object toReport() {
		return null;
	}
}
