/*
 * Describes one positioned form element, with its layout, font, colour and border settings, and
 * turns it into either a Swing component or a JasperReports design element. render calls the
 * createComponent hook, which subclasses override (the base version returns null, so nothing
 * renders). It adds the result to its parent or the page, sizes it from the properties, widens the
 * page extents, styles it and recurses into the children. calcSize and resize depend on the
 * component that render stores, so render must run first. toReport and the setReport helpers read
 * the fields that loadLegacyJson fills, not the properties.
 */
package cn.com.quaralio.xform.bean;

import cn.com.quaralio.util.ColorUtils;
import cn.com.quaralio.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRLineBox;
import net.sf.jasperreports.engine.JRPen;
import net.sf.jasperreports.engine.base.JRBoxPen;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.LineStyleEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;

import org.apache.commons.lang.StringUtils;

public class XComponent extends XObject {
	public int left;
	public int top;
	public String width;
	public String height;
	public String className;
	public int zIndex = 100;
	public String color;
	public String backgroundColor;
	public int fontSize;
	public String fontFamily;
	public String fontStyle;
	public String fontWeight;
	public String fontDecoration;

	public String textAlign;
	public String verticalAlign;

	public int borderWidth;
	public String borderColor;
	public String borderStyle;

	// === Runtime Stuff ===
	@JsonIgnore
	protected JComponent component;
	/**
	 * Subclasses are expected to assign this; toReport and setReportFont only act on it and never
	 * create it.
	 */
	@JsonIgnore
	protected JRChild reportElement;

	/**
	 * A plain number is taken as pixels plus twice the border width, using the same key that
	 * loadLegacyJson reads into borderWidth; for example, "100" with a border of 2 gives 104. A
	 * value containing '%' is scaled against the parent's width (for the width or left keys) or
	 * its height: "50%" with a parent 400 wide gives 400*50/100 = 200.
	 */
	private int calcSize(String key) {
		String keySize = getProperty(key, "");

		if (keySize.indexOf('%') == -1) {
			return Integer.parseInt(keySize) + Integer.parseInt(getProperty(strings[24], "")) * 2;
		} else {
			// Size based on percentage so get the size of the parent
			return strings[18].equals(key) || strings[14].equals(key) ? component.getParent().getSize().width
					* Integer.parseInt(StringUtils.chop(keySize)) / 100
					: component.getParent().getSize().height * Integer.parseInt(StringUtils.chop(keySize)) / 100;
		}
	}

	/**
	 * Any exception is caught and logged. That stops the rest of this element, including its
	 * children, but the caller's loop still moves on to the siblings.
	 */
	public void render(JComponent parent) {
		try {
			component = createComponent();
			if (component == null)
				return;

			if (component instanceof JPanel) {
				component.setLayout(null);
			}
			component.setName(id);

			if (parent != null) {
				String indexStr = getProperty(strings[6]);
				// Passing an Integer uses the add overload that takes a constraint, which a
				// JLayeredPane treats as the layer. The key is the one loadLegacyJson reads into
				// zIndex.
				if (parent instanceof JLayeredPane && StringUtils.isNotBlank(indexStr)) {
					parent.add(component, Integer.valueOf(indexStr));
				} else {
					parent.add(component);
				}
			} else {
				page.add(component);
			}

			// Calculate size and position
			int newLeft = Integer.parseInt(getProperty(strings[14], ""));
			int newTop = Integer.parseInt(getProperty(strings[2], ""));
			int calcWidth = calcSize(strings[18]);
			int calcHeight = calcSize(strings[15]);
			component.setBounds(newLeft, newTop, calcWidth, calcHeight);

			component.setPreferredSize(new Dimension(calcWidth,calcHeight));

			// The page's maximum extents grow to cover this element's far edge; for example, left
			// 10 with width 104 raises maxWidth to 114 if it was smaller.
			if ((newLeft + calcWidth) > page.maxWidth)
				page.maxWidth = newLeft + calcWidth;
			if ((newTop + calcHeight) > page.maxHeight)
				page.maxHeight = newTop + calcHeight;

			// Font
			String fontName = getProperty(strings[21], strings[13]);
			Integer fontSize = Integer.parseInt(getProperty(strings[4], strings[11]));
			String fontObliq = getProperty(strings[9]);
			String fontBold = getProperty(strings[23]);

			// The style flags combine with a bitwise OR, so a value that is both bold and italic
			// gives Font.BOLD|Font.ITALIC.
			int fontIntProp = 0;
			if (strings[7].equals(fontBold))
				fontIntProp = fontIntProp | Font.BOLD;
			if (strings[1].equals(fontObliq))
				fontIntProp = fontIntProp | Font.ITALIC;

			Font newFont = new Font(fontName, fontIntProp, fontSize);
			component.setFont(newFont);

			// Forecolor
			if (getProperty(strings[5], null) != null) {
				Color newColor = ColorUtils.toColor(getProperty(strings[5]));
				component.setForeground(newColor);
			}

			// Bgcolor
			if (getProperty(strings[12], null) != null) {
				Color newBgColor = ColorUtils.toColor(getProperty(strings[12]));
				component.setBackground(newBgColor);
			} else if (strings[17].equals(xtype)) {
				component.setBackground(UIManager.getColor(strings[22]));
			} else {
				component.setBackground(Color.white);
			}

			// Border
			if (getProperty(strings[24], null) != null) {
				// The border is drawn only when a width property exists, and it falls back to
				// black when no border colour is set.
				component.setBorder(BorderFactory.createLineBorder(
						StringUtils.isBlank(getProperty(strings[10])) ? Color.black : ColorUtils
								.toColor(getProperty(strings[10])), Integer.parseInt(getProperty(strings[24]))));
			}

			// Add component
			component.setVisible(true);

			// Children are rendered into this component, so their percentage sizes resolve against
			// it as the parent.
			for (XObject e : children) {
				if (e instanceof XComponent) {
					((XComponent) e).render(component);
				}
			}
		} catch (Exception e) {
			Log.error(strings[8], e);
		}
	}

	/**
	 * Recomputes this component's size through calcSize and then resizes every descendant
	 * XComponent in turn; this needs render to have set component first.
	 */
	public boolean resize() {
		if (getProperty(strings[18]).endsWith("") || getProperty(strings[15]).endsWith("")) {

			component.setSize(calcSize(strings[18]), calcSize(strings[15]));

			for (XObject e : getChildren()) {
				if (e instanceof XComponent) {
					((XComponent) e).resize();
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Base hook that returns null, which makes render return early; subclasses supply the actual
	 * Swing component.
	 */
	@JsonIgnore
	public JComponent createComponent() {
		return null;
	}

	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	/**
	 * The width and height are kept as text because they may hold percentages; the other optional
	 * keys only overwrite a field when they are present.
	 */
	@Override
	public void loadLegacyJson(com.fasterxml.jackson.databind.JsonNode root) {
		super.loadLegacyJson(root);

		left = root.get("").asInt();
		top = root.get("").asInt();
		width = root.get(strings[18]).asText();
		height = root.get(strings[15]).asText();

		if (root.get(strings[3]) != null) {
			className = root.get(strings[3]).asText();
		}
		if (root.get(strings[21]) != null) {
			fontFamily = root.get(strings[21]).asText();
		}
		if (root.get(strings[4]) != null) {
			fontSize = root.get(strings[4]).asInt();
		}
		if (root.get(strings[23]) != null) {
			fontWeight = root.get(strings[23]).asText();
		}
		if (root.get(strings[9]) != null) {
			fontStyle = root.get(strings[9]).asText();
		}
		if (root.get(strings[19]) != null) {
			textAlign = root.get(strings[19]).asText();
		}
		if (root.get(strings[20]) != null) {
			verticalAlign = root.get(strings[20]).asText();
		}
		if (root.get(strings[5]) != null) {
			color = root.get(strings[5]).asText();
		}
		if (root.get(strings[12]) != null) {
			backgroundColor = root.get(strings[12]).asText();
		}

		if (root.get(strings[16]) != null) {
			borderStyle = root.get(strings[16]).asText();
		}

		if (root.get(strings[10]) != null) {
			borderColor = root.get(strings[10]).asText();
		}
		if (root.get(strings[24]) != null) {
			borderWidth = root.get(strings[24]).asInt();
		}

		// Z-Ordering
		if (root.get(strings[6]) != null) {
			zIndex = root.get(strings[6]).asInt();
		}
	}

	/**
	 * The element is only updated when it is a JRDesignElement. Its width and height must then
	 * parse as plain integers, so percentage sizes cannot be used here. The stored element is
	 * returned either way.
	 */
	@Override
	public Object toReport() {
		if (reportElement instanceof JRDesignElement) {
			JRDesignElement eleme = (JRDesignElement) reportElement;
			eleme.setWidth(Integer.parseInt(width));
			eleme.setHeight(Integer.parseInt(height));
			eleme.setX(left);
			eleme.setY(top);
			eleme.setKey(id);

			if (color != null) {
				eleme.setForecolor(ColorUtils.toColor(color));
			}
			if (backgroundColor != null) {
				eleme.setBackcolor(ColorUtils.toColor(backgroundColor));
			}
		}

		return reportElement;
	}

	/**
	 * Assumes reportElement is a JRDesignTextElement, since the cast fails otherwise. The font
	 * size is 0 if loadLegacyJson never found one.
	 */
	protected void setReportFont() {
		JRDesignTextElement text = ((JRDesignTextElement) reportElement);
		text.setFontName(fontFamily);
		text.setFontSize(fontSize);
		text.setItalic(strings[1].equals(fontStyle));
		text.setBold(strings[7].equals(fontWeight));
		text.setUnderline(strings[0].equals(fontDecoration));

		if (textAlign != null) {
			text.setHorizontalAlignment(HorizontalAlignEnum.getByName(textAlign));
		}
		if (verticalAlign != null) {
			text.setVerticalAlignment(VerticalAlignEnum.getByName(verticalAlign));
		}
	}

	protected void setReportLine(JRPen pen) {
		pen.setLineWidth(borderWidth);
		if (borderColor != null) {
			pen.setLineColor(ColorUtils.toColor(borderColor));
		}
		if (borderStyle != null) {
			// The stored style is capitalised before the enum lookup, so "dashed" is looked up as
			// "Dashed".
			pen.setLineStyle(LineStyleEnum.getByName(StringUtils.capitalize(borderStyle)));
		}
	}

	/**
	 * Only a positive border width changes the box: the top pen is configured and then copied to
	 * the other three sides so that all four match.
	 */
	protected void setReportBox(JRLineBox box) {
		if (borderWidth > 0) {
			JRBoxPen pen = box.getTopPen();
			setReportLine(pen);
			box.copyBottomPen(pen);
			box.copyLeftPen(pen);
			box.copyRightPen(pen);
		}
	}

	// ======== encoded string constants ========
	private static final String[] strings;

	static {
		// Same scheme as the other bean tables: length-prefixed chunks, a seven-step XOR shift
		// cycle and a second source, read once the first is used up.
		String[] _strings = new String[25];
		int stringIndex = 0;

		// Each part is a sequence of chunks, each chunk preceded by its length
		String strEncoded = "";
		int lenStr = strEncoded.length();
		char key = 9;
		int charIndex = -1;
		int xorKey = 72;
		boolean secondPart = false;

		while (true) {
			charIndex++;
			char[] chars = strEncoded.substring(charIndex, charIndex + key).toCharArray();
			int charIdx = 0;
			do {
				int localShift;
				switch (charIdx % 7) {
				case 0:
					localShift = 115;
					break;
				case 1:
					localShift = 125;
					break;
				case 2:
					localShift = 33;
					break;
				case 3:
					localShift = 35;
					break;
				case 4:
					localShift = 59;
					break;
				case 5:
					localShift = 86;
					break;
				default:
					localShift = 81;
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
				key = 10;
				charIndex = -1;
				xorKey = 73;
				secondPart = true;
			} else {
				break;
			}
		}

		strings = _strings;
	}
}
