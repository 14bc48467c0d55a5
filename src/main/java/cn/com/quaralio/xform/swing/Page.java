/*
 * Swing panel for one form page that also indexes its form objects by id in insertion order, so
 * objects can find one another through the page.
 */
package cn.com.quaralio.xform.swing;

import cn.com.quaralio.xform.bean.XObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 一个表单页面：承载控件，并按编号登记页面中的全部表单对象
 */
public class Page extends JPanel {
	private static final long serialVersionUID = 1L;

	public String opener;
	public Map<String, Object> params;
	public int maxWidth;
	public int maxHeight;

	private final Map<String, XObject> objects = new LinkedHashMap<String, XObject>();

	public void addObject(XObject object) {
		// An object without an id is keyed by the current map size, e.g. "3" when three objects
		// are already registered. A repeated id replaces the earlier entry in place.
		objects.put(object.id != null ? object.id : String.valueOf(objects.size()), object);
	}

	/**
	 * 按编号取表单对象
	 */
	public XObject getObject(String id) {
		XObject object = objects.get(id);
		// On a miss, scans by each object's current id, which finds objects registered under a
		// size key or whose id changed after registration.
		if (object == null) {
			for (XObject o : objects.values()) {
				if (id != null && id.equals(o.id))
					return o;
			}
		}
		return object;
	}

	public Map<String, XObject> getObjects() {
		return objects;
	}

	public int getObjectCount() {
		return objects.size();
	}
}
