/*
 * Converts between java.awt.Color and #RRGGBB strings; null or blank input gives null.
 */
package cn.com.quaralio.util;

import java.awt.Color;

/**
 * 颜色与十六进制串（#RRGGBB）的转换
 */
public class ColorUtils {

	/**
	 * 十六进制串转换为颜色
	 *
	 * @param hex 如#FF0000或FF0000
	 * @return 颜色，为空时返回null
	 */
	public static Color toColor(String hex) {
		if (hex == null || hex.trim().isEmpty()) {
			return null;
		}
		String s = hex.trim();
		// Color.decode reads hex only after a # or 0x prefix, so without it "FF0000" would be
		// parsed as decimal and throw NumberFormatException.
		if (!s.startsWith("#")) {
			s = "#" + s;
		}
		return Color.decode(s);
	}

	/**
	 * 颜色转换为十六进制串
	 *
	 * @return 如#FF0000，颜色为空时返回null
	 */
	public static String toHex(Color color) {
		if (color == null) {
			return null;
		}
		// Alpha is dropped; red 255, green 0, blue 0 becomes "#FF0000".
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}
}
