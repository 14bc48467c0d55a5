/*
 * Static converters that turn loosely typed values from maps, query rows and JDBC result sets into
 * ints or strings, falling back to a caller-given default instead of throwing. Every overload
 * funnels into getInt(Object, int) or getString(Object, String), so null maps, missing keys and
 * null values all end in the same default.
 */
package cn.com.quaralio.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 取值转换工具
 */
public class ValueUtils {

	/**
	 * 转换为整数，无法转换时返回0
	 */
	public static int getInt(Object value) {
		return getInt(value, 0);
	}

	/**
	 * 转换为整数，为空或无法转换时返回缺省值
	 */
	public static int getInt(Object value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Numbers are truncated toward zero by intValue, so 3.9 gives 3.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		// Other values are parsed as a double and then cast, so " 12.7 " gives 12 and "1e3" gives
		// 1000; text that does not parse returns the default.
		try {
			return (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 取Map中指定键的整数值
	 */
	public static int getInt(Map map, String key) {
		return getInt(map, key, 0);
	}

	public static int getInt(Map map, String key, int defaultValue) {
		// A null map returns the default, and so does a missing key, because map.get then gives
		// null.
		if (map == null) {
			return defaultValue;
		}
		return getInt(map.get(key), defaultValue);
	}

	/**
	 * 转换为字符串，为空时返回null
	 */
	public static String getString(Object value) {
		return getString(value, null);
	}

	/**
	 * 转换为字符串，为空时返回缺省值
	 */
	public static String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * 取Map中指定键的字符串值
	 */
	public static String getString(Map map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map map, String key, String defaultValue) {
		if (map == null) {
			return defaultValue;
		}
		return getString(map.get(key), defaultValue);
	}

	/**
	 * 取记录集当前行中指定字段的字符串值
	 */
	public static String getString(ResultSet rs, String field, String defaultValue) throws SQLException {
		// Reads the column as an object, so a SQL NULL maps to the default rather than to an empty
		// string.
		return getString(rs.getObject(field), defaultValue);
	}
}
