/*
 * Builds XML text from query results held as lists of maps, and adds an XML declaration when one
 * is missing. Both methods work only on strings; nothing is parsed or validated.
 */
package cn.com.quaralio.util;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * XML工具
 */
public class XmlUtils {
	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * 查询结果转换为XML：&lt;name&gt;&lt;rowTag&gt;&lt;字段名&gt;值&lt;/字段名&gt;...&lt;/rowTag&gt;...&lt;/name&gt;
	 *
	 * @param list   查询结果，每行为Map
	 * @param name   外层元素名
	 * @param rowTag 行元素名
	 */
	public static String listToXML(List<?> list, String name, String rowTag) {
		// Each list element must be a Map or a ClassCastException follows. Keys become tag names
		// through String.valueOf without escaping, values are escaped, and a null value gives an
		// empty element. Example: name "r", rowTag "row" and one row {A=1&2} give
		// <r><row><A>1&amp;2</A></row></r>.
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(name).append('>');
		for (Object o : list) {
			xml.append('<').append(rowTag).append('>');
			for (Map.Entry<?, ?> field : ((Map<?, ?>) o).entrySet()) {
				String tag = String.valueOf(field.getKey());
				xml.append('<').append(tag).append('>');
				if (field.getValue() != null) {
					xml.append(StringEscapeUtils.escapeXml(field.getValue().toString()));
				}
				xml.append("</").append(tag).append('>');
			}
			xml.append("</").append(rowTag).append('>');
		}
		xml.append("</").append(name).append('>');
		return xml.toString();
	}

	/**
	 * 加上XML声明（已有时不变）
	 */
	public static String wrapXml(String xml) {
		// Trimming first lets a declaration that follows leading whitespace be found; the returned
		// text is trimmed even when no declaration is added.
		String s = xml.trim();
		return s.startsWith("<?xml") ? s : DECLARATION + "\n" + s;
	}
}
