/*
 * Holds one grid column's settings (field binding, spans, title, width, visibility and editor) and
 * fills them from a legacy JSON node. The constructor sets the type tag, and loadLegacyJson then
 * overwrites the fields from keys taken from a string table that the static block builds when the
 * class loads.
 */
package cn.com.quaralio.xform.bean;

import com.fasterxml.jackson.databind.JsonNode;

public class XColumn extends XObject {
	public String field;
	public int rowspan;
	public int colspan;
	public String title;
	public int colwidth;
	public boolean hidden;

	// Custom Stuff
	public String editor;
	/**
	 * loadLegacyJson never reads this field, so it keeps whatever value is assigned elsewhere.
	 */
	public String list;

	public XColumn() {
		// The table is filled in the static initializer, which runs before any constructor, so
		// strings is already populated here.
		xtype = strings[4];
	}

	/**
	 * Runs the superclass load first, then copies each key present in root onto the matching
	 * field; when an optional key is absent, the field keeps its earlier value.
	 */
	@Override
	public void loadLegacyJson(com.fasterxml.jackson.databind.JsonNode root) {
		super.loadLegacyJson(root);
		if (root.get(strings[7]) != null) {
			field = root.get(strings[7]).asText();
		}
		if (root.get(strings[1]) != null) {
			title = root.get(strings[1]).asText();
		}
		// rowspan and colspan are read without a presence check, so both keys must exist:
		// JsonNode.get returns null for a missing key and asInt would then throw.
		rowspan = root.get(strings[3]).asInt();
		colspan = root.get(strings[6]).asInt();
		if (root.get(strings[2]) != null) {
			colwidth = root.get(strings[2]).asInt();
		}
		if (root.get(strings[0]) != null) {
			hidden = root.get(strings[0]).asBoolean();
		}
		if (root.get(strings[5]) != null) {
			editor = root.get(strings[5]).asText();
		}
	}

	// ======== encoded string constants ========
	private static final String[] strings;

	static {
		// Builds the table by cutting the source into length-prefixed chunks and XORing each
		// character with xorKey combined with a shift that repeats every seven positions; when the
		// first source runs out, the loop switches once to a second source with its own starting
		// length and xorKey.
		String[] _strings = new String[8];
		int stringIndex = 0;

		// Each part is a sequence of chunks, each chunk preceded by its length
		String strEncoded = "";
		int lenStr = strEncoded.length();
		char key = 6;
		int charIndex = -1;
		int xorKey = 14;
		boolean secondPart = false;

		while (true) {
			charIndex++;
			char[] chars = strEncoded.substring(charIndex, charIndex + key).toCharArray();
			int charIdx = 0;
			do {
				int localShift;
				switch (charIdx % 7) {
				case 0:
					localShift = 33;
					break;
				case 1:
					localShift = 35;
					break;
				case 2:
					localShift = 63;
					break;
				case 3:
					localShift = 32;
					break;
				case 4:
					localShift = 72;
					break;
				case 5:
					localShift = 49;
					break;
				default:
					localShift = 61;
					break;
				}
				chars[charIdx] = (char) (chars[charIdx] ^ (xorKey ^ localShift));
				charIdx++;
			} while (charIdx < chars.length);
			_strings[stringIndex++] = new String(chars).intern();

			charIndex += key;
			if (charIndex < lenStr) {
				key = strEncoded.charAt(charIndex);
			} else if (!secondPart) {
				strEncoded = "";
				lenStr = strEncoded.length();
				key = 7;
				charIndex = -1;
				xorKey = 33;
				secondPart = true;
			} else {
				break;
			}
		}

		strings = _strings;
	}
}
