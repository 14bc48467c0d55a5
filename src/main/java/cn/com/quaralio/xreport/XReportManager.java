/*
 * Converts report designs between a JSON tree used by a designer, JasperReports design objects,
 * JRXML text and compiled reports, and stores, loads and previews them through the injected DAO.
 * The static toJSON overloads walk a JasperDesign from the top down: datasets, parameters, styles,
 * then bands. toJSON(List) sends each band element to its overload by type, recursing into frames,
 * tables and lists. The public toObject reverses this, reading the top-level array folder by
 * folder and building elements through the private toObject, which looks up styles and datasets
 * already added to the design, so those folders must come before the bands. Every JSON key, type
 * tag, property name and SQL statement comes from the string table filled once in the static
 * initializer.
 */
package cn.com.quaralio.xreport;

import cn.com.quaralio.util.ColorUtils;
import cn.com.quaralio.util.JasperExportUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lowagie.text.FontFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.jasperreports.components.list.DesignListContents;
import net.sf.jasperreports.components.list.StandardListComponent;
import net.sf.jasperreports.components.table.BaseColumn;
import net.sf.jasperreports.components.table.DesignCell;
import net.sf.jasperreports.components.table.StandardColumn;
import net.sf.jasperreports.components.table.StandardTable;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRBoxContainer;
import net.sf.jasperreports.engine.JRDataset;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRFont;
import net.sf.jasperreports.engine.JRLineBox;
import net.sf.jasperreports.engine.JRParagraph;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPen;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JRQuery;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.component.ComponentKey;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignComponentElement;
import net.sf.jasperreports.engine.design.JRDesignDataset;
import net.sf.jasperreports.engine.design.JRDesignDatasetParameter;
import net.sf.jasperreports.engine.design.JRDesignDatasetRun;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignFrame;
import net.sf.jasperreports.engine.design.JRDesignGraphicElement;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignPropertyExpression;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignRectangle;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.LineSpacingEnum;
import net.sf.jasperreports.engine.type.LineStyleEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.PositionTypeEnum;
import net.sf.jasperreports.engine.type.ScaleImageEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;
import net.sf.jasperreports.engine.type.WhenNoDataTypeEnum;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRProperties;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

@Component
public class XReportManager {

    /**
     * Supplies the DataSource used for filling previews and runs the update and query statements
     * that persist designs.
     */
    @Autowired private XReportDao xreportDao;

	private static int[] flags;

	public static int[] getFlags() {
		return flags;
	}

	/**
	 * Table of interned strings indexed by position; the methods below use its entries as JSON
	 * keys, type tags, JasperReports property names, expression texts and SQL statements.
	 */
	private static final String[] strings;

	static {
		// Decode the string table, stored in two encoded parts
		String[] decoded = new String[156];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 12;
		// Starts at -1 because the loop increments before reading. For example, a first chunk of
		// 12 chars occupies positions 0 to 11, position 12 holds the next chunk's length, and the
		// next chunk starts at 13.
		int pos = -1;
		int key = 60;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				// XOR with key ^ mask(j) reverses the encoding, since XOR undoes itself; the mask
				// depends only on the character's position within the chunk.
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
				j++;
			} while (j < chars.length);
			// After the chunk, pos points at the char holding the next chunk's length; once a
			// source is used up, the loop either switches to the second source or stops.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 8;
			pos = -1;
			key = 71;
			secondPart = true;
		}
		strings = decoded;

		// The three fonts are registered with iText's FontFactory only when the system property
		// named by entry 144, lowercased, contains entry 105; that entry is not lowercased, so the
		// match depends on its own case.
		if (System.getProperty(strings[144]).toLowerCase().indexOf(strings[105]) != -1) {
			FontFactory.register(strings[15], strings[33]);
			FontFactory.register(strings[114], strings[5]);
			FontFactory.register(strings[38], strings[1]);
		}
		// Sets four JasperReports global properties before any report is compiled or filled;
		// entries 1 and 152 reappear in setFont as the default PDF font name and encoding.
		JRProperties.setProperty(strings[25], strings[1]);
		JRProperties.setProperty(strings[52], strings[152]);
		JRProperties.setProperty(strings[116], strings[61]);
		JRProperties.setProperty(strings[110], strings[57]);
	}

	/**
	 * Mask that repeats every seven positions; for example index 9 gives 9 % 7 = 2 and so 28, the
	 * same as index 2.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 33;
		case 1:
			return 18;
		case 2:
			return 28;
		case 3:
			return 28;
		case 4:
			return 60;
		case 5:
			return 27;
		default:
			return 85;
		}
	}

	/**
	 * Writes the attributes every element shares; the other element overloads call it first and
	 * extend the ObjectNode it returns. Colors are written only when set on the element itself,
	 * not inherited from a style, and are null otherwise.
	 */
	private static JsonNode toJSON(JRElement elem) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		
		// Common element properties
		node.put(strings[97], elem.getX());
		node.put(strings[127], elem.getY());
		node.put(strings[131], elem.getWidth());
		node.put(strings[37], elem.getHeight());
		node.put(strings[65], elem.getOwnForecolor() != null ? ColorUtils.toHex(elem.getOwnForecolor()) : null);
		node.put(strings[120], elem.getOwnBackcolor() != null ? ColorUtils.toHex(elem.getOwnBackcolor()) : null);
		// Writes 0 only for OPAQUE and 1 for anything else, including an unset own mode;
		// setCommonProperties reads the value back the same way.
		node.put(strings[12], ModeEnum.OPAQUE == elem.getOwnModeValue() ? 0 : 1);
		if (elem.getKey() != null) {
			node.put(strings[96], elem.getKey());
		}
		node.put(strings[91], elem.getPositionTypeValue().getName());
		node.put(strings[54], elem.getStretchTypeValue().getName());
		node.put(strings[88], elem.isRemoveLineWhenBlank() ? 1: 0);
		// When the expression's uppercased text contains entry 95, only a flag is kept and the
		// text is dropped; setCommonProperties later replaces it with the fixed expression in
		// entry 143. Any other expression is kept verbatim.
		if (elem.getPrintWhenExpression() != null) {
			String printWhenExpression = elem.getPrintWhenExpression().getText();
			if (printWhenExpression.toUpperCase().contains(strings[95])) {
				node.put(strings[90],1);
			} else {
				node.put(strings[13],printWhenExpression);
			}
		}
		// Only the style name is stored; the private toObject resolves it back through the
		// design's style map.
		if (elem.getStyle() != null) {
			node.put(strings[107], elem.getStyle().getName());
		}
		return node;
	}
	/**
	 * The image kind comes from the property named by entry 117: entry 137 marks one kind and
	 * anything else, including a missing property, gives entry 39.
	 */
	private static JsonNode toJSON(JRDesignImage imageElement) {
		ObjectNode node = (ObjectNode) toJSON((JRElement)imageElement);
		JRPropertiesMap propertiesMap = imageElement.getPropertiesMap();
		String imageExpr = propertiesMap.getProperty(strings[117]);
		if (strings[137].equals(imageExpr)) {
			node.put(strings[69], strings[137]);
		}	else {
			node.put(strings[69], strings[39]);
		}			
		if (imageElement.getExpression() != null) {
			if (strings[137].equals(imageExpr)) {
				// replaceAll takes regular expressions, so entries 8 and 134 are treated as
				// patterns when they are stripped from the expression text.
				String imageURL = imageElement.getExpression().getText().replaceAll(strings[8], "").replaceAll(strings[134], "");
				node.put(strings[14], imageURL);
			} else {
				node.put(strings[81], imageElement.getExpression().getText());
			}
		}

		// Scale is written only when set on the image itself.
		if (imageElement.getOwnScaleImageValue() != null) {
			node.put(strings[51],imageElement.getOwnScaleImageValue().getName());
		}

		return node;
	}
	/**
	 * Bold and italic share entry 83 as their "off" value, while underline uses its own pair;
	 * setFont and setStyle test only for the "on" value, so any other text reads back as off.
	 */
	private static JsonNode toJSON(JRDesignTextElement textElement) {
		ObjectNode node = (ObjectNode) toJSON((JRElement)textElement);
		node.put(strings[142], textElement.getFontName());
		node.put(strings[121], textElement.getFontSize());
		node.put(strings[63], textElement.isItalic() ? strings[62] : strings[83]);
		node.put(strings[70], textElement.isBold() ? strings[31] : strings[83]);
		node.put(strings[89], textElement.isUnderline()  ? strings[29] : strings[147]);
		// Alignment names are uncapitalized here and capitalized again before getByName on the way
		// back, for example "Left" becomes "left" and then "Left" again.
		node.put(strings[129], StringUtils.uncapitalize(textElement.getHorizontalAlignmentValue().getName()));
		node.put(strings[24], StringUtils.uncapitalize(textElement.getVerticalAlignmentValue().getName()));
		// Adds the border settings, taken from the top pen only.
		setLineBox(textElement, node);
		return node;
	}
	/**
	 * Only the top pen is written; setBox applies the same values to the overall pen and all four
	 * sides when reading, so per-side differences do not survive a round trip.
	 */
	private static void setLineBox(JRBoxContainer boxContainer, ObjectNode node) {
		setLinePen(boxContainer.getLineBox().getTopPen(), node);
	}
	/**
	 * Nothing is written for a pen whose own width is unset or 0, so such an element carries no
	 * border keys; an unset line style with a non-zero width falls back to entry 60.
	 */
	private static void setLinePen(JRPen pen, ObjectNode node) {
		if (pen.getOwnLineWidth() != null && pen.getOwnLineWidth().floatValue() != 0.0F) {
			node.put(strings[76], pen.getOwnLineWidth()); 
			node.put(strings[35], pen.getOwnLineStyleValue() == null ? strings[60] : StringUtils.uncapitalize(pen.getOwnLineStyleValue().getName()));
			if (pen.getOwnLineColor() != null) {
				node.put(strings[77], ColorUtils.toHex(pen.getOwnLineColor()));
			}
		}
	}
	/**
	 * Chooses one of two type tags by comparing the font name with entry 64; the private toObject
	 * builds a text field for either tag.
	 */
	private static JsonNode toJSON(JRDesignTextField textField) {
		ObjectNode node = (ObjectNode) toJSON((JRDesignTextElement)textField);
		
		if (strings[64].equals(textField.getFontName())) {
			node.put(strings[69], strings[28]);
		} else {
			node.put(strings[69], strings[41]);
		}
		// The expression is null when the field has none, and the private toObject then skips all
		// expression-dependent settings.
		node.put(strings[14], textField.getExpression() != null ? textField.getExpression().getText() : null);
		node.put(strings[46], textField.getPattern());
		node.put(strings[87], textField.getEvaluationTimeValue().getName());
		node.put(strings[103], textField.isStretchWithOverflow() ? 1 : 0);
		return node;
	}
	/**
	 * Builds on the text-element node and adds the literal text under the same key the private
	 * toObject reads for static text.
	 */
	private static JsonNode toJSON(JRDesignStaticText staticText) {
		ObjectNode node = (ObjectNode) toJSON((JRDesignTextElement)staticText);
		node.put(strings[136], staticText.getText());
		node.put(strings[69], strings[93]);
		return node;
	}
	/**
	 * The description falls back to the parameter name, so the key is always filled.
	 */
	private static JsonNode toJSON(JRDesignParameter jrParameter) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[69], strings[75]);
		node.put(strings[17], jrParameter.getName());
		node.put(strings[113], jrParameter.getValueClassName());
		node.put(strings[14], jrParameter.getDefaultValueExpression() != null ? jrParameter.getDefaultValueExpression().getText() : null);
		if (jrParameter.getDescription() != null) {
			node.put(strings[136], jrParameter.getDescription());
		} else {
			node.put(strings[136], jrParameter.getName());
		}
		return node;
	}
	/**
	 * Like parameters, the field's description falls back to its name.
	 */
	private static JsonNode toJSON(JRDesignField designField) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[69], strings[101]);
		node.put(strings[17], designField.getName());
		node.put(strings[113], designField.getValueClassName());
		node.put(strings[136], designField.getDescription() == null ? designField.getName() : designField.getDescription());
		return node;
	}
	/**
	 * Lays out the table as one child array holding exactly two row objects: the first collects
	 * every column's header elements, the second every column's detail elements. The private
	 * toObject pairs them by index, so each column has to contribute one header and one detail
	 * element to keep the pairs aligned.
	 */
	private static JsonNode toJSON(StandardTable table) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[69], strings[149]);
		node.put(strings[58], table.getDatasetRun().getDatasetName());

		ArrayNode columnHeadersRow = node.putArray(strings[34]);
		ObjectNode columnHeadersRowPack = columnHeadersRow.addObject();
		columnHeadersRowPack.put(strings[69], strings[30]);
		ArrayNode columnHeadersRowArray = columnHeadersRowPack.putArray(strings[34]);

		ObjectNode columnDatasRowPack = columnHeadersRow.addObject();
		columnDatasRowPack.put(strings[69], strings[30]);
		ArrayNode columnDatasRowArray = columnDatasRowPack.putArray(strings[34]);

		List<BaseColumn> columns = table.getColumns();
		for (BaseColumn baseColumn : columns) {
			// Every column is cast to StandardColumn; a column group would throw
			// ClassCastException here.
			StandardColumn column = (StandardColumn) baseColumn;
			JRElement[] headerelements = column.getColumnHeader().getElements();
			for (JRElement elem : headerelements) {
				ObjectNode headerTextField = (ObjectNode) toJSON(elem);
				headerTextField.put(strings[69], strings[86]);
				// Header elements are tagged as table headers and get their literal text, or an
				// empty string when the header is not static text.
				headerTextField.put(strings[136], elem instanceof JRDesignStaticText ?
						((JRDesignStaticText) elem).getText() : "");
				columnHeadersRowArray.add(headerTextField);
			}
			JRElement[] dataelements = column.getDetailCell().getElements();
			for (JRElement elem : dataelements) {
				ObjectNode dataTextField = (ObjectNode) toJSON(elem);
				dataTextField.put(strings[69], strings[2]);
				// Detail elements are cast to JRDesignTextField, so any other element type in a
				// detail cell throws ClassCastException.
				if (((JRDesignTextField)elem).getExpression() != null)
					dataTextField.put(strings[14], ((JRDesignTextField)elem).getExpression().getText());

				columnDatasRowArray.add(dataTextField);
			}
		}
		return node;
	}
	/**
	 * Each element in the list's contents is cast to JRDesignTextField, so the list can only carry
	 * text fields through this path.
	 */
	private static JsonNode toJSON(StandardListComponent list) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[69], strings[7]);
		node.put(strings[58], list.getDatasetRun().getDatasetName());
		ArrayNode arrayList = node.putArray(strings[34]);
		JRElement[] children = list.getContents().getElements();
		for (JRElement elem : children) {
			ObjectNode listNode =  (ObjectNode) toJSON((JRDesignTextField)elem);
			arrayList.add(listNode);
		}
		return node;
	}
	/**
	 * The type tag is set after the common attributes, then the rectangle's pen is added with the
	 * same keys used for text borders.
	 */
	private static JsonNode toJSON(JRDesignRectangle rectangle) {
		ObjectNode node = (ObjectNode) toJSON((JRElement)rectangle);
		setLinePen(rectangle.getLinePen(), node);
		node.put(strings[69], strings[112]);
		return node;
	}
	private static JsonNode toJSON(JRDesignLine line) {
		ObjectNode node = (ObjectNode) toJSON((JRElement)line);
		setLinePen(line.getLinePen(), node);
		node.put(strings[69], strings[153]);
		return node;
	}
	/**
	 * Frames recurse through toJSON(List), so nested frames produce nested child arrays of any
	 * depth.
	 */
	private static JsonNode toJSON(JRDesignFrame frame) {
		ObjectNode node = (ObjectNode) toJSON((JRElement)frame);
		node.put(strings[69], strings[4]);
		setLineBox(frame, node);
		List children = frame.getChildren();
		ArrayNode arrayChildren = node.putArray(strings[34]);
		arrayChildren.addAll(toJSON(children));
		return node;
	}
	/**
	 * Sends each child to the overload for its concrete type; the tested classes do not extend one
	 * another, so the order of the checks does not change the result.
	 */
	private static ArrayNode toJSON(List children) {
		ObjectMapper mapper = new ObjectMapper();
		ArrayNode arrayRes = mapper.createArrayNode();
		for (Object child : children) {
			if (child instanceof JRDesignStaticText) {
				arrayRes.add(toJSON((JRDesignStaticText)child));
			}
			else if (child instanceof JRDesignTextField) {
				arrayRes.add(toJSON((JRDesignTextField)child));
			}
			else if (child instanceof JRDesignRectangle) {
				arrayRes.add(toJSON((JRDesignRectangle)child));
			}
			else if (child instanceof JRDesignLine) {
				arrayRes.add(toJSON((JRDesignLine)child));
			}
			else if (child instanceof JRDesignFrame) {
				arrayRes.add(toJSON((JRDesignFrame)child));
			}
			else if (child instanceof JRDesignImage) {
				arrayRes.add(toJSON((JRDesignImage)child));
			}
			else if (child instanceof JRDesignComponentElement) {
				JRDesignComponentElement comp  = (JRDesignComponentElement) child;
				net.sf.jasperreports.engine.component.Component component = comp.getComponent();

				if (component instanceof StandardTable) {
					ObjectNode elementAll = (ObjectNode) toJSON((StandardTable)component);
					// setAll copies the component element's position, size and other common keys
					// onto the table or list node, and on a clash the common value wins.
					elementAll.setAll((ObjectNode) toJSON(comp));
					arrayRes.add(elementAll);
				} else if (component instanceof StandardListComponent) {
					ObjectNode elementAll = (ObjectNode) toJSON((StandardListComponent)component);
					elementAll.setAll((ObjectNode) toJSON(comp));
					arrayRes.add(elementAll);
				}
			} 
			else {
				// Children of any other type are reported on standard output and left out of the
				// result.
				System.out.println(strings[9]);
			}
		}
		return arrayRes;
	}
	/**
	 * Writes the band's height, its split type when set, and its elements as the child array.
	 */
	private static JsonNode toJSON(JRDesignBand band) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[69], strings[21]);
		//JRBand
		node.put(strings[37], band.getHeight());
		if (band.getSplitTypeValue() != null) {
			node.put(strings[67], band.getSplitTypeValue().getName());
		}
		List children = band.getChildren();
		ArrayNode arrayChildren = node.putArray(strings[34]);
		arrayChildren.addAll(toJSON(children));
		return node;
	}
	
	/**
	 * Produces the top-level node: page size and margins, a properties object, and one array whose
	 * entries are the dataset folder, the parameter folder, the style folder and then one object
	 * per band that exists. This order matters when reading back, because bands refer to styles
	 * and datasets by name.
	 */
	public static JsonNode toJSON(JasperDesign report) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[96], strings[146]);
		node.put(strings[69],strings[146]);
		node.put(strings[17],report.getName());
		node.put(strings[27],report.getLanguage());
		node.put(strings[155],report.getPageHeight());
		node.put(strings[125],report.getPageWidth());
		node.put(strings[150],report.getTopMargin());
		node.put(strings[138],report.getLeftMargin());
		node.put(strings[74],report.getRightMargin());
		node.put(strings[135],report.getBottomMargin());

		ObjectNode nodeProperties = node.putObject(strings[71]);
		for (String name : report.getPropertyNames()) {
			nodeProperties.put(name, report.getProperty(name));
		}
		
		//Datasets
		ArrayNode elementsRow = node.putArray(strings[34]);
		ObjectNode folderDatasets = elementsRow.addObject();
		folderDatasets.put(strings[96], strings[141]);
		folderDatasets.put(strings[69],strings[30]);
		ArrayNode elementsCol = folderDatasets.putArray(strings[34]);
		//Main Dataset
		ObjectNode mainDataset = elementsCol.addObject();
		mainDataset.put(strings[96], strings[148]);
		// The main dataset's name is kept in a design property, falling back to entry 47; toObject
		// writes that property from the first dataset entry, so the name survives a round trip.
		String mainDatasetName = report.getProperty(strings[3]);
		mainDataset.put(strings[17], mainDatasetName == null ? strings[47] : mainDatasetName);
		mainDataset.put(strings[69], strings[141]);
		
		JRQuery mainQuery = report.getQuery();
		if (mainQuery != null) {
			mainDataset.put(strings[27],mainQuery.getLanguage());
			mainDataset.put(strings[122], mainQuery.getText());
		}
		
		ArrayNode fieldsArr = mainDataset.putArray(strings[34]);
		JRField[] fields = report.getFields();
		for (JRField field : fields) {
			fieldsArr.add(toJSON((JRDesignField)field));
		}
		//Other Datasets
		JRDataset[] datasets = report.getDatasets();
		// Sub-datasets follow the main dataset, and toObject treats index 0 as the main one, so
		// the main dataset must stay first.
		for (JRDataset dataset : datasets) {
			elementsCol.add(toJSON(dataset));
		}

		//Parameters
		ObjectNode folderParameters = elementsRow.addObject();
		folderParameters.put(strings[96], strings[75]);
		folderParameters.put(strings[69], strings[30]);
		ArrayNode parametersArray = folderParameters.putArray(strings[34]);
		JRParameter[] parameters = report.getParameters();
		for (JRParameter parameter : parameters) {
			// System-defined parameters are skipped so that only user-declared ones are exported;
			// JasperDesign creates the built-in ones itself.
			if (parameter.isSystemDefined()) 
				continue;
			parametersArray.add(toJSON((JRDesignParameter)parameter));
		}
		//Styles
		ObjectNode folderStyles = elementsRow.addObject();
		folderStyles.put(strings[96], strings[139]);
		folderStyles.put(strings[69], strings[30]);
		ArrayNode stylesArray = folderStyles.putArray(strings[34]);
		JRStyle[] styles = report.getStyles();
		for (JRStyle style : styles) {
			stylesArray.add(toJSON(style));
		}
		// bands and nodeNames are parallel lists: the name at index i labels the band at index i.
		List<JRBand> bands = new ArrayList<JRBand>();
		List<String> nodeNames = new ArrayList<String>();
		bands.add(report.getTitle());
		nodeNames.add(strings[40]);
		bands.add(report.getPageHeader());
		nodeNames.add(strings[108]);
		bands.add(report.getColumnHeader());
		nodeNames.add(strings[0]);
		int nm = 1;
		for (JRBand band : report.getDetailSection().getBands()) {
			bands.add(band);
			// Detail bands are numbered from 1, so three detail bands get entry 82 followed by 1,
			// 2 and 3.
			nodeNames.add(strings[82] + nm++);
		}	
		bands.add(report.getColumnFooter());
		nodeNames.add(strings[133]);
		bands.add(report.getPageFooter());
		nodeNames.add(strings[80]);
		bands.add(report.getSummary());
		nodeNames.add(strings[53]);
		bands.add(report.getBackground());
		nodeNames.add(strings[79]);

		// i advances even for missing bands so that the names stay aligned with their bands.
		int i = 0;
		for (JRBand band : bands) {
			if (band != null) {
				ObjectNode bandObject = (ObjectNode) toJSON((JRDesignBand)band);
				bandObject.put(strings[96], nodeNames.get(i) + "" );
				elementsRow.add(bandObject);
			}		
			i++;
		}
			
		return node;
	}
	/**
	 * isBold, isItalic and isUnderline return Boolean objects here; Boolean.TRUE.equals treats an
	 * unset (null) value as off.
	 */
	private static JsonNode toJSON(JRStyle style) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put(strings[69],strings[139]);
		//Public properties
		node.put(strings[17], style.getName());
		node.put(strings[20], style.isDefault()  ? 1: 0);
		//JRFont
		node.put(strings[142], style.getFontName());
		node.put(strings[121], style.getFontSize());
		node.put(strings[63], Boolean.TRUE.equals(style.isItalic()) ? strings[62] : strings[83]);
		node.put(strings[70], Boolean.TRUE.equals(style.isBold()) ? strings[31] : strings[83]);
		node.put(strings[89], Boolean.TRUE.equals(style.isUnderline())  ? strings[29] : strings[147]);
		//JRParagraph
		if (style.getHorizontalAlignmentValue() != null) {
			node.put(strings[129], StringUtils.uncapitalize(style.getHorizontalAlignmentValue().getName()));
		}
		if (style.getVerticalAlignmentValue() != null) {
			node.put(strings[24], StringUtils.uncapitalize(style.getVerticalAlignmentValue().getName()));
		}
		if (style.getOwnForecolor() != null) {
			node.put(strings[65], ColorUtils.toHex(style.getOwnForecolor()));
		}
		if (style.getOwnBackcolor() != null) {
			node.put(strings[120], ColorUtils.toHex(style.getOwnBackcolor()));
		}
		// As for elements, an unset own mode counts as transparent.
		node.put(strings[12], ModeEnum.OPAQUE == style.getOwnModeValue() ? 0 : 1);
		//JRBoxContainer
		setLinePen(style.getLineBox().getTopPen(), node);
		// The default style is the only one given a key, entry 16.
		if (style.isDefault()) {
			node.put(strings[96], strings[16]);
		}
		return node;
	}
	/**
	 * Fields are exported only when the dataset has a query, so a sub-dataset without one is
	 * written with its name alone.
	 */
	private static JsonNode toJSON(JRDataset dataset) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		//JRDataset
		node.put(strings[17], dataset.getName());
		node.put(strings[69],strings[141]);
		JRQuery datasetQuery = dataset.getQuery();
		if (datasetQuery != null) {
			node.put(strings[122], datasetQuery.getText());
			node.put(strings[27],datasetQuery.getLanguage());
			JRField[] fields = dataset.getFields();
			ArrayNode fieldsArr = node.putArray(strings[34]);
			for (JRField field : fields) {
				fieldsArr.add(toJSON((JRDesignField)field));
			}
		}
		return node;
	}

	/**
	 * Converts the JSON to a design, compiles it into memory, fills it and streams the result as
	 * PDF. The overprint flag is passed as a string parameter, and another parameter carries a
	 * prefix of the request URL.
	 */
	public void preview(String designJSONString, String datasource,int overprint,HttpServletRequest request,HttpServletResponse response) throws SQLException, IOException, JRException {
		final ByteArrayOutputStream bo = new ByteArrayOutputStream();
		JasperDesign jasperDesign = toObject(designJSONString);
		JasperCompileManager.compileReportToStream(jasperDesign, bo);
		final ByteArrayInputStream compiledBytes = new ByteArrayInputStream(bo.toByteArray());
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(strings[50], String.valueOf(overprint));
		String url = request.getRequestURL().toString();
		int end = StringUtils.ordinalIndexOf(url, "", 4);
		parameters.put(strings[72], url.substring(0, end));
		JasperPrint jasperPrint = null;
		// With no main dataset, or when the datasource argument equals entry 123, the report is
		// filled from an empty data source with one record, so the detail band prints once.
		if (jasperDesign.getMainDesignDataset() == null
				|| datasource.equals(strings[123])) {
			jasperPrint = JasperFillManager.fillReport(compiledBytes, parameters, new JREmptyDataSource(1));
		} else {
			// Otherwise the report is filled from a JDBC connection taken from the DAO's
			// DataSource.
			final DataSource ds = xreportDao.getDataSource();
			final Connection con = ds.getConnection();
			try {
				jasperPrint = JasperFillManager.fillReport(compiledBytes, parameters, con);
			} finally {
				// Releasing the connection through DataSourceUtils in finally hands it back even
				// when the fill fails, and leaves it open if it is bound to a Spring transaction.
				DataSourceUtils.releaseConnection(con, ds);
			}

		}
		JasperExportUtils.exportPdf(jasperPrint, null, response, strings[94], strings[44], false);
	}
	
	/**
	 * The XML is written with the encoding named by entry 78, the same one toJSON(String) uses to
	 * turn XML text into bytes.
	 */
	public String toXML(String jsonString) {
		JasperDesign jd = toObject(jsonString);
		String jd_xml = JRXmlWriter.writeReport(jd, strings[78]);
		return jd_xml;
	}
	
	/**
	 * Rebuilds a JasperDesign from the JSON written by toJSON. Any exception during parsing or
	 * building is printed and null is returned, so callers receive null rather than an exception.
	 */
	public JasperDesign toObject(String jsonString) {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode actualObj;
		try {
			actualObj = mapper.readTree(jsonString);

			JasperDesign d = new JasperDesign();
			
			if (actualObj.get(strings[136]) != null) {
				d.setName(actualObj.get(strings[136]).asText());
			} else  {
				// A design without a name gets the current time in milliseconds as its name.
				d.setName(String.valueOf(System.currentTimeMillis()));
			}
			
			// ALL_SECTIONS_NO_DETAIL makes an empty result still print every section except the
			// detail band.
			d.setWhenNoDataType(WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);

			// When the keys are absent, the margins default to 20 left and right and 30 top and
			// bottom, and the page to 595 by 842.
			int leftMargin = 20;
			if (actualObj.get(strings[138]) != null) {
				leftMargin = actualObj.get(strings[138]).asInt();
			}
			else	{
				leftMargin = 20;
			}
			
			int rightMargin = 20;
			if (actualObj.get(strings[74]) != null) {
				rightMargin = actualObj.get(strings[74]).asInt();
			}
			else	{
				rightMargin = 20;
			}
			
			int topMargin = 30;
			if (actualObj.get(strings[150]) != null) {
				topMargin = actualObj.get(strings[150]).asInt();
			}
			else	{
				topMargin = 30;
			}
			
			int bottomMargin = 30;
			if (actualObj.get(strings[135]) != null) {
				bottomMargin = actualObj.get(strings[135]).asInt();
			}
			else	{
				bottomMargin = 30;
			}
			
			int pageWidth = 595;
			if (actualObj.get(strings[125]) != null) {
				pageWidth = actualObj.get(strings[125]).asInt();
			}
			else	{
				pageWidth = 595;
			}
			
			int pageHeight = 842;
			if (actualObj.get(strings[155]) != null) {
				pageHeight = actualObj.get(strings[155]).asInt();
			}
			else	{
				pageHeight = 842;
			}
			
			
			OrientationEnum jr_orientation = OrientationEnum.PORTRAIT;
			if (actualObj.get(strings[85]) != null) {
				jr_orientation = OrientationEnum.getByName(actualObj.get(strings[85]).asText());
			}
			else	{
				jr_orientation = OrientationEnum.PORTRAIT;
			}
			
			d.setLeftMargin(leftMargin);
			d.setRightMargin(rightMargin);
			d.setTopMargin(topMargin);
			d.setBottomMargin(bottomMargin);
			d.setPageWidth(pageWidth);
			d.setPageHeight(pageHeight);	
			d.setOrientation(jr_orientation);
			// The expression language is always set to entry 10, whatever language the JSON
			// records.
			d.setLanguage(strings[10]);

			// Every property is copied as text, so numeric or boolean values arrive as their
			// string form.
			JsonNode d_prop = actualObj.get(strings[71]);
			if (d_prop != null) {
				Iterator<String> names = d_prop.fieldNames();
				while (names.hasNext()) {
					String pro_key = names.next();
					d.setProperty(pro_key,d_prop.get(pro_key).asText());
				}
			}

			// Folder entries are matched by their key (datasets, parameters, styles, variables);
			// every other entry whose type tag is entry 21 is treated as a band.
			for (final JsonNode elemsRow : ((ArrayNode) actualObj.get(strings[34]))) {
				String typ_folder = elemsRow.
						get(strings[69]).asText();
				
				String folder_key = elemsRow.get(strings[96]).asText();
				
				if (folder_key.equals(strings[141])) {
					ArrayNode datasets_array = (ArrayNode) elemsRow.get(strings[34]);
					if (datasets_array == null) {
						continue;
					}
					// Index 0 is the main dataset: its query and fields go onto the design itself.
					// Every later entry becomes a sub-dataset.
					for (int datasets_num=0; datasets_num < datasets_array.size(); datasets_num++) {
						
							JRDesignDataset ds = null;
							JsonNode dataset_json_node = datasets_array.get(datasets_num);
							
							String dataset_name = dataset_json_node.
									get(strings[17]).asText();
							
							if (datasets_num != 0) {
								ds = new JRDesignDataset(false);
								ds.setName(dataset_name);
							} else {
								// The first dataset is the main dataset
								d.setProperty(strings[3], dataset_name);
							}
							
							// A sub-dataset is added to the design only inside this branch, so one
							// without a query is not attached, and its fields go into a dataset
							// object the design never sees.
							if (dataset_json_node.get(strings[122]) != null) {
								JRDesignQuery jrdquery = new JRDesignQuery();
								jrdquery.setText(dataset_json_node.get(strings[122]).asText());
								String query_language = strings[122];
								if (dataset_json_node.get(strings[27]) != null) {
									query_language = dataset_json_node.get(strings[27]).asText();
								}
								jrdquery.setLanguage(query_language);
								if (datasets_num == 0) {
									d.setQuery(jrdquery);
								} else {
									ds.setQuery(jrdquery);
									d.addDataset(ds);
								}
							}
							
							ArrayNode datasets_fields_array = (ArrayNode) dataset_json_node.get(strings[34]);
							// continue skips only the fields of this dataset; the loop moves on to
							// the next one.
							if (datasets_fields_array == null) {
								continue;
							}
							
							for (int datasets_fields_num=0; datasets_fields_num < datasets_fields_array.size(); datasets_fields_num++) {
								JRDesignField field = new JRDesignField();
								
								JsonNode dataset_field_json_node = datasets_fields_array.get(datasets_fields_num);
								
								String field_name = dataset_field_json_node.
										get(strings[17]).asText();
								field.setName(field_name);
								
								// Fields without a class key get entry 19 as their value class.
								String classname = strings[19];
								if (dataset_field_json_node.get(strings[126]) != null) {
									classname = dataset_field_json_node.get(strings[126]).asText();
								}
								field.setValueClassName(classname);	
								
								if (dataset_field_json_node.get(strings[136]) != null) {
									field.setDescription(dataset_field_json_node.get(strings[136]).asText());
								}
								
								if (datasets_num == 0) {
									d.addField(field);
								} else {
									ds.addField(field);
								}
							}
						}
				} else if (folder_key.equals(strings[75])) {
					ArrayNode parameters_array = (ArrayNode) elemsRow.get(strings[34]);
					if (parameters_array == null) {
						continue;
					}
					// Class.forName must succeed for each parameter's value class; an unknown
					// class throws, and the outer catch then makes the whole conversion return
					// null.
					for (int parameters_num=0; parameters_num < parameters_array.size(); parameters_num++) {
						JRDesignParameter param = new JRDesignParameter();
						JsonNode parameter_json_node = parameters_array.get(parameters_num);
						param.setName(parameter_json_node.
								get(strings[17]).asText());
						if (parameter_json_node.get(strings[113]) != null) {
							String valueclass = parameter_json_node.
									get(strings[113]).asText(strings[19]);
							param.setValueClassName(valueclass);
							param.setValueClass(java.lang.Class.forName(valueclass));
						}

						// The default-value expression takes its class from the parameter, so it
						// matches whatever class was just loaded.
						if (parameter_json_node.get(strings[14]) != null) {
							JRDesignExpression defvalexp = new JRDesignExpression();
							defvalexp.setText(parameter_json_node.
									get(strings[14]).asText());
							defvalexp.setValueClassName(param.getValueClassName());
							defvalexp.setValueClass(param.getValueClass());
							param.setDefaultValueExpression(defvalexp);
						}
						d.addParameter(param);
					}
				} else if (folder_key.equals(strings[139])) {
					ArrayNode styles_array = (ArrayNode) elemsRow.get(strings[34]);
					if (styles_array == null) {
						continue;
					}
					// Styles are added before the bands that follow, so the private toObject can
					// find them through getStylesMap when it sets element styles.
					for (int styles_num=0; styles_num < styles_array.size(); styles_num++) {
						JsonNode style_json_node = styles_array.get(styles_num);
						JRDesignStyle style = new JRDesignStyle();
						style.setName(style_json_node.
								get(strings[17]).asText());

						setStyle(style_json_node, style);

						if (style_json_node.get(strings[20]) != null) {
							if (style_json_node.get(strings[20]).asText().equals("")) {
								style.setDefault(true);
							}
						}
						// JasperDesign rejects a duplicate style name with a JRException, which
						// ends the conversion with null.
						d.addStyle(style);
					}	
				} else if (folder_key.equals(strings[111])) {
					ArrayNode variables_array = (ArrayNode) elemsRow.get(strings[34]);
					if (variables_array == null) {
						continue;
					}
					// Variables get an optional calculation expression and an optional
					// initial-value expression.
					for (int variables_num=0; variables_num < variables_array.size(); variables_num++) {
						JRDesignVariable variable = new JRDesignVariable();
						JsonNode variable_json_node = variables_array.get(variables_num);
						variable.setName(variable_json_node.
								get(strings[17]).asText());
						variable.setValueClassName(variable_json_node.
								get(strings[126]).asText(strings[19]));

						if (variable_json_node.get(strings[106]) != null) {
							JRDesignExpression varexp = new JRDesignExpression();
							varexp.setText(variable_json_node.
									get(strings[106]).asText());
							variable.setExpression(varexp);
						}

						if (variable_json_node.get(strings[132]) != null) {
							JRDesignExpression varinitexp = new JRDesignExpression();
							varinitexp.setText(variable_json_node.
									get(strings[132]).asText());
							variable.setInitialValueExpression(varinitexp);
						}
						
						d.addVariable(variable);
					}	
				} else if (typ_folder.equals(strings[21])) {
					// Band elements are built recursively and added in array order, which is also
					// their drawing order.
					JRDesignBand band = new JRDesignBand();
					band.setHeight(elemsRow.get(strings[37]).asInt());

					ArrayNode array = (ArrayNode) elemsRow.get(strings[34]);
					if (array != null) {
						for (int num=0; num < array.size(); num++) {
							JRDesignElement elem = toObject(array.get(num), d);
							band.addElement(elem);
						}	
					}
					// The band is attached by its key; a key matching none of these entries leaves
					// the band unattached. Detail bands are appended to the detail section in the
					// order they appear.
					if (folder_key.equals(strings[11])) {
						d.setTitle(band);
					} else if (folder_key.equals(strings[32])) {
						d.setPageHeader(band);
					} else if (folder_key.equals(strings[98])) {
						d.setPageFooter(band);
					} else if (folder_key.equals(strings[140])) {
						d.setLastPageFooter(band);
					} else if (folder_key.equals(strings[59])) {
						d.setColumnHeader(band);
					} else if (folder_key.equals(strings[22])) {
						d.setColumnFooter(band);
					} else if (folder_key.equals(strings[154])) {
						d.setSummary(band);
					} else if (folder_key.startsWith(strings[100])) {
						JRDesignSection section = (JRDesignSection) d.getDetailSection();
						section.addBand(band);
					} else if (folder_key.equals(strings[119])) {
						d.setBackground(band);
					}
				}
			}
			
			return d;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	/**
	 * Builds one element from its JSON node by type tag: containers (frame, table, list) recurse
	 * into their children, then text, graphic and image types. The common position, size, color
	 * and print settings are applied last, and the style is resolved through the design's style
	 * map.
	 */
	private JRDesignElement toObject(JsonNode element, JasperDesign design) throws JRException {
		String type_element = element.
				get(strings[69]).asText();
		JRDesignElement res_elem = null;

		// A node with no child array gets an empty one, so the loops below run zero times.
		ArrayNode elem_children = element.has(strings[34]) ? (ArrayNode) element.get(strings[34]) : JsonNodeFactory.instance.arrayNode();
		if (type_element.equals(strings[4]) || type_element.equals(strings[149]) || type_element.equals(strings[7])) {
			if (type_element.equals(strings[4])) {
				JRDesignFrame frame = new JRDesignFrame();
				for (int i=0; i < elem_children.size(); i++) {
					JRDesignElement elem = toObject(elem_children.get(i), design);

					frame.addElement(elem);
				}
				setBox(element, frame.getLineBox());
				res_elem = frame;
			} else if (type_element.equals(strings[149])) {
				JRDesignComponentElement comElem = new JRDesignComponentElement();
				// Table and list components share the first two parts of the component key and
				// differ only in the name.
				comElem.setComponentKey(new ComponentKey(
						strings[43],
						strings[115],
						strings[66]	));
				StandardTable table = new StandardTable();
				List<BaseColumn> columns = new ArrayList<BaseColumn>();

				// path() yields a missing node instead of null, whose size is 0, so an absent row
				// gives a table with no columns. The detail row must have at least as many entries
				// as the header row.
				JsonNode columnHeadersRowArr = elem_children.path(0).path(strings[34]);
				JsonNode columnDatasRowArr = elem_children.path(1).path(strings[34]);

				for (int i=0; i < columnHeadersRowArr.size(); i++) {
					StandardColumn column = new StandardColumn();
					DesignCell header_cell = new DesignCell();
					column.setColumnHeader(header_cell);
					JRDesignElement elem = toObject(columnHeadersRowArr.get(i), design);
					header_cell.addElement(elem);
					header_cell.setHeight(elem.getHeight());

					DesignCell detail_cell = new DesignCell();							
					JRDesignElement dataElem = toObject(columnDatasRowArr.get(i), design);
					detail_cell.addElement(dataElem);
					detail_cell.setHeight(dataElem.getHeight());
					column.setDetailCell(detail_cell);

					// The column width is taken from the header element, not from the detail
					// element.
					column.setWidth(elem.getWidth());

					columns.add(column);
				}

				table.setColumns(columns);
				
				// The dataset run is attached only when the named dataset is already in the
				// design, which is why datasets must come before bands in the JSON.
				JRDesignDatasetRun table_DS_run = getDatasetRun(element, design);

				if (table_DS_run != null) {
					table.setDatasetRun(table_DS_run);
				}
				comElem.setComponent(table);

				res_elem = comElem;
			} else if (type_element.equals(strings[7])) {
				JRDesignComponentElement listElem = new JRDesignComponentElement();
				listElem.setComponentKey(new ComponentKey(
						strings[43],
						strings[115],
						strings[23]	));

				StandardListComponent list = new StandardListComponent();
				DesignListContents listContents = new DesignListContents();

				for (int i=0; i < elem_children.size(); i++) {
					JRDesignElement elem = toObject(elem_children.get(i), design);

					listContents.addElement(elem);
				}
				
				// The list contents take the list node's own height and width.
				listContents.setHeight(element.get(strings[37]).asInt());
				listContents.setWidth(element.get(strings[131]).asInt());

				list.setContents(listContents);

				JRDesignDatasetRun listDatasetRun = getDatasetRun(element, design);

				if (listDatasetRun != null) {
					list.setDatasetRun(listDatasetRun);
				}

				listElem.setComponent(list);

				res_elem = listElem;
			}
		} else if (type_element.equals(strings[93]) || type_element.equals(strings[41])
				|| type_element.equals(strings[86]) || type_element.equals(strings[2])
				|| type_element.equals(strings[28])) {
			// Tags 93 and 86 (static text and table header) become static text; tags 41, 2 and 28
			// become text fields.
			if (type_element.equals(strings[93]) || type_element.equals(strings[86])) {
				res_elem = new JRDesignStaticText();
				JRDesignStaticText jrd_st = (JRDesignStaticText) res_elem;
				if (element.
						get(strings[136]) != null) {
					jrd_st.setText(element.get(strings[136]).asText());
				}
			} else {
				res_elem = new JRDesignTextField();
				
				JRDesignTextField jrd_tf = (JRDesignTextField) res_elem;
				if (element.
						get(strings[14]) != null) {
					JRDesignExpression jrd_exp = new JRDesignExpression();
					jrd_exp.setText(element.get(strings[14]).asText());
					
					if (element.get(strings[113]) != null) {
						jrd_exp.setValueClassName(element.get(strings[113]).asText()); 
					} else {
						jrd_exp.setValueClassName(strings[19]);
					}
					jrd_tf.setExpression(jrd_exp);
					// Pattern, evaluation time and stretch are set only inside this block, so a
					// text field without an expression keeps the engine defaults for all three;
					// null values print as blank.
					jrd_tf.setBlankWhenNull(true);

					if (element.get(strings[46]) != null) {
						jrd_tf.setPattern(element.get(strings[46]).asText());
					}
					
					if (element.get(strings[87]) != null) {
						jrd_tf.setEvaluationTime(EvaluationTimeEnum.getByName(
								element.get(strings[87]).asText()));
					}
					
					if (element.get(strings[103]) != null) {
						jrd_tf.setStretchWithOverflow(element.get(strings[103]).asText().equals("") ? true : false);
					}

				}
			}
			// Font, paragraph, box and alignment apply to both static text and text fields through
			// their common text-element type.
			JRDesignTextElement textElement = (JRDesignTextElement) res_elem;
			setFont(element, textElement.getFont());
			setParagraph(element, textElement.getParagraph());
			setBox(element, textElement.getLineBox());
			JsonNode alignH = element.get(strings[129]);
			if (alignH != null) {
				textElement.setHorizontalAlignment(HorizontalAlignEnum.getByName(StringUtils.capitalize(alignH.asText())));
			}
			JsonNode alignV = element.get(strings[24]);
			if (alignV != null) {
				textElement.setVerticalAlignment(VerticalAlignEnum.getByName(StringUtils.capitalize(alignV.asText())));
			}
		} else if (type_element.equals(strings[112]) || type_element.equals(strings[153])) {
			if (type_element.equals(strings[112])) {
				res_elem = new JRDesignRectangle();
			} else if (type_element.equals(strings[153])) {
				res_elem = new JRDesignLine();
			}
			// Rectangles and lines share the same pen keys as text borders.
			setPen(element, ((JRDesignGraphicElement)res_elem).getLinePen());
		} else if (type_element.equals(strings[39])) {
			// An image of this kind keeps its expression text as stored, with entry 19 as its
			// value class.
			res_elem = new JRDesignImage(design);
			JRDesignImage jrd_img = (JRDesignImage) res_elem;
			if (element.
					get(strings[81]) != null) {
				JRDesignExpression jrd_exp = new JRDesignExpression();
				jrd_exp.setText(element.get(strings[81]).asText());
				jrd_exp.setValueClassName(strings[19]);
				jrd_img.setExpression(jrd_exp);
			}
			if (element.
					get(strings[51]) != null) {
				jrd_img.setScaleImage(ScaleImageEnum.getByName( 
						element.get(strings[51]).asText()));
			}
		} else if (type_element.equals(strings[137])) {
			// An image of this kind gets an expression assembled around the stored value, plus a
			// property expression under entry 117 with the fixed value in entry 18.
			res_elem = new JRDesignImage(design);
			JRDesignImage jrd_img = (JRDesignImage) res_elem;
			if (element.
					get(strings[14]) != null) {
				
				JRDesignExpression jrd_exp = new JRDesignExpression();
				
				String imageURL = strings[68] + element.get(strings[14]).asText() 
						+ strings[109] + jrd_img.getWidth() + strings[56] + jrd_img.getHeight() + "";
				jrd_exp.setText(imageURL);
				jrd_exp.setValueClassName(strings[19]);
				jrd_img.setExpression(jrd_exp);
				
				JRDesignPropertyExpression imagePE = new JRDesignPropertyExpression();
				imagePE.setName(strings[117]);
				JRDesignExpression valueExpression = new JRDesignExpression();
				valueExpression.setText(strings[18]);
				valueExpression.setValueClassName(strings[19]);
				imagePE.setValueExpression(valueExpression);
				jrd_img.addPropertyExpression(imagePE);
			}
			if (element.
					get(strings[51]) != null) {
				jrd_img.setScaleImage(ScaleImageEnum.getByName( 
						element.get(strings[51]).asText()));
			}
		}
		// Common properties are applied after the type-specific ones, so the JSON size, colors and
		// mode take effect last.
		setCommonProperties(element, res_elem);
		String dsName = null;
		if (element.get(strings[107]) != null) {
			dsName = element.get(strings[107]).asText();
			// A style name that is not in the map gives null, and the element is left without a
			// style.
			res_elem.setStyle(design.getStylesMap().get(dsName));
		}
		return res_elem;
	}

	/**
	 * Returns null when the node names no dataset or the name matches none of the design's
	 * sub-datasets. Otherwise it links the named dataset with a connection expression from entry
	 * 36 and passes every user-declared master parameter through an expression built from entry 55
	 * and the parameter's name.
	 */
	private JRDesignDatasetRun getDatasetRun(final JsonNode element , final JasperDesign design) throws JRException {
		if (element.get(strings[58]) != null) {
			JRDesignDatasetRun datasetRun = new JRDesignDatasetRun();
			String datasetName = element.get(strings[58]).asText();
			JRDataset[] ds = design.getDatasets(); 
			JRDesignDataset xDatasets = null;
			for (JRDataset dataset : ds) {
				if (dataset.getName().equals(datasetName)) {
					xDatasets = (JRDesignDataset) dataset;
					break;
				}
			}	
			
			if (xDatasets == null) {
				return null;
			}
			
			datasetRun.setDatasetName(datasetName);
			JRDesignExpression connexp = new JRDesignExpression();
			connexp.setText(strings[36]);
			connexp.setValueClassName(strings[104]);
			connexp.setValueClass(java.sql.Connection.class);
			datasetRun.setConnectionExpression(connexp);
			//Set params
			JRParameter[] parameters = design.getParameters();
			for (JRParameter parameter : parameters) {
				if (parameter.isSystemDefined()) 
					continue;
				JRDesignDatasetParameter datasetParameter = new JRDesignDatasetParameter();
				datasetParameter.setName(parameter.getName());
				JRDesignExpression exp = new JRDesignExpression();
				exp.setText(strings[55] + parameter.getName() + "");
				exp.setValueClassName(parameter.getValueClassName());
				exp.setValueClass(parameter.getValueClass());
				datasetParameter.setExpression(exp);
				datasetRun.addParameter(datasetParameter);
				// Make the master report's parameters available in the dataset
				if (!xDatasets.getParametersMap().containsKey(parameter.getName())) {
					// The master's parameter object itself, not a copy, is added to the
					// sub-dataset when missing, so the passed values have a declared parameter to
					// arrive in.
					xDatasets.addParameter(parameter);
				}
			}
			return datasetRun;
		}
		return null;
	}
	
	/**
	 * The same JSON pen keys apply to the overall pen and to all four sides, and padding is set
	 * uniformly.
	 */
	private void setBox(JsonNode element, JRLineBox lineBox) {
		setPen(element, lineBox.getPen());
		setPen(element, lineBox.getTopPen());
		setPen(element, lineBox.getLeftPen());
		setPen(element, lineBox.getRightPen());
		setPen(element, lineBox.getBottomPen());
		JsonNode padding = element.get(strings[151]);
		if (padding != null) {
			lineBox.setPadding(padding.asInt());
		}
	}
	/**
	 * Reads the same font keys as setFont, without its PDF defaults, plus alignment, colors, mode
	 * and border. blankWhenNull is always set to true.
	 */
	private void setStyle(final JsonNode element , final JRDesignStyle style) {
		JsonNode style_ff = element.get(strings[142]);
		if (style_ff != null) {
			style.setFontName(style_ff.asText());
		}
		JsonNode style_fs = element.get(strings[121]);
		if (style_fs != null) {
			style.setFontSize(style_fs.asInt());
		}
		JsonNode style_fw = element.get(strings[70]);
		if (style_fw != null) {
			style.setBold(style_fw.asText().equals(strings[31]));
		}
		JsonNode style_fn = element.get(strings[63]);
		if (style_fn != null) {
			style.setItalic(style_fn.asText().equals(strings[62]));
		}
		JsonNode style_fd = element.get(strings[89]);
		if (style_fd != null) {
			style.setUnderline(style_fd.asText().equals(strings[29]));
		}
		JsonNode style_pEm = element.get(strings[45]);
		if (style_pEm != null) {
			style.setPdfEmbedded(style_pEm.asInt() == 1 ? true : false);
		}
		JsonNode style_pF = element.get(strings[118]);
		if (style_pF != null) {
			style.setPdfFontName(style_pF.asText());
		}
		JsonNode style_pE = element.get(strings[99]);
		if (style_pE != null) {
			style.setPdfEncoding(style_pE.asText());
		}
		JsonNode style_ha = element.get(strings[129]);
		if (style_ha != null) {
			style.setHorizontalAlignment(HorizontalAlignEnum.getByName( StringUtils.capitalize(
					style_ha.asText())));
		}
		JsonNode style_va = element.get(strings[24]);
		if (style_va != null) {
			style.setVerticalAlignment(VerticalAlignEnum.getByName(StringUtils.capitalize(
					style_va.asText())));
		}
		JsonNode style_fc = element.get(strings[65]);
		if (style_fc != null) {
			style.setForecolor(ColorUtils.toColor(style_fc.asText()));
		}
		
		JsonNode style_tm = element.get(strings[12]);
		if (style_tm != null) {
			style.setMode(style_tm.asInt() == 0 ?
					ModeEnum.OPAQUE : ModeEnum.TRANSPARENT);
		}
		// This check runs after the transparency key, so a background color forces OPAQUE even
		// when transparency is 1; setCommonProperties uses the opposite order, where transparency
		// wins.
		JsonNode style_bk = element.get(strings[120]);
		if (style_bk != null) {
			style.setBackcolor(ColorUtils.toColor(style_bk.asText()));
			style.setMode(ModeEnum.OPAQUE);
		}
		
		style.setBlankWhenNull(true);
		
		setBox(element, style.getLineBox());
	}
	/**
	 * PDF settings fall back to embedded, font entry 1 and encoding entry 152, the same values set
	 * as global properties in the static initializer. Embedding is on only for the value 1, so 0
	 * or 2 turn it off.
	 */
	private void setFont(final JsonNode element , final JRFont font) {
		JsonNode style_ff = element.get(strings[142]);
		if (style_ff != null) {
			font.setFontName(style_ff.asText());
		}
		JsonNode style_fs = element.get(strings[121]);
		if (style_fs != null) {
			font.setFontSize(style_fs.asInt());
		}
		JsonNode style_fw = element.get(strings[70]);
		if (style_fw != null) {
			font.setBold(style_fw.asText().equals(strings[31]));
		}
		JsonNode style_fn = element.get(strings[63]);
		if (style_fn != null) {
			font.setItalic(style_fn.asText().equals(strings[62]));
		}
		JsonNode style_fd = element.get(strings[89]);
		if (style_fd != null) {
			font.setUnderline(style_fd.asText().equals(strings[29]));
		}
		
		JsonNode style_pEm = element.get(strings[45]);
		if (style_pEm != null) {
			font.setPdfEmbedded(style_pEm.asInt() == 1 ? true : false);
		} else {
			font.setPdfEmbedded(true);
		}
		JsonNode style_pF = element.get(strings[118]);
		if (style_pF != null) {
			font.setPdfFontName(style_pF.asText());
		} else {
			font.setPdfFontName(strings[1]);
		}
		JsonNode style_pE = element.get(strings[99]);
		if (style_pE != null) {
			font.setPdfEncoding(style_pE.asText());
		} else {
			font.setPdfEncoding(strings[152]);
		}
	}
	/**
	 * Each paragraph setting is changed only when its key is present; the line spacing name is
	 * capitalized before the enum lookup, as for alignments.
	 */
	private void setParagraph(final JsonNode element , final JRParagraph paragraph) {
		JsonNode lineSpacing = element.get(strings[73]);
		if (lineSpacing != null) {
			paragraph.setLineSpacing(LineSpacingEnum.getByName(
					StringUtils.capitalize(lineSpacing.asText())));
		}
		JsonNode lineSpacingSize = element.get(strings[49]);
		if (lineSpacingSize != null) {
			paragraph.setLineSpacingSize((float) lineSpacingSize.asDouble());
		}
		JsonNode leftIndent = element.get(strings[130]);
		if (leftIndent != null) {
			paragraph.setLeftIndent(leftIndent.asInt());
		}
		JsonNode rightIndent = element.get(strings[48]);
		if (rightIndent != null) {
			paragraph.setRightIndent(rightIndent.asInt());
		}
		JsonNode spacingBefore = element.get(strings[92]);
		if (spacingBefore != null) {
			// The value read under key 92 is applied as the first-line indent.
			paragraph.setFirstLineIndent(spacingBefore.asInt());
		}
	}
	/**
	 * Height and width are read without a presence check, while x and y default to 0 when absent.
	 */
	private void setCommonProperties(final JsonNode elem , final JRDesignElement jrelem) {
		if (elem.
				get(strings[96]) != null) {
			jrelem.setKey(elem.get(strings[96]).asText());
		}

		jrelem.setHeight(elem.get(strings[37]).asInt());
		jrelem.setWidth(elem.get(strings[131]).asInt());
		jrelem.setX(elem.get(strings[97]) != null ? 
				elem.get(strings[97]).asInt() : 0);
		jrelem.setY(elem.get(strings[127]) != null ? 
				elem.get(strings[127]).asInt() : 0);
		
		JsonNode forecolor = elem.get(strings[65]);
		if (forecolor != null) {
			jrelem.setForecolor(ColorUtils.toColor(forecolor.asText()));
		}

		JsonNode bckcolor = elem.get(strings[120]);
		if (bckcolor != null) {
			jrelem.setBackcolor(ColorUtils.toColor(bckcolor.asText()));
			// A background color makes the element opaque, but a transparency key read after it
			// overrides that choice.
			jrelem.setMode(ModeEnum.OPAQUE);
		}
		
		JsonNode transparency = elem.get(strings[12]);
		if (transparency != null) {
			jrelem.setMode(transparency.asInt() == 0 ?
					ModeEnum.OPAQUE : ModeEnum.TRANSPARENT);
		}
		JsonNode printWhenExpression = elem.get(strings[13]);
		// A blank print-when text is ignored, so the element keeps having no condition.
		if (printWhenExpression != null && StringUtils.isNotBlank(printWhenExpression.asText())) {
			JRDesignExpression jrDesignExpression = new JRDesignExpression();
			jrDesignExpression.setText(printWhenExpression.asText());
			jrDesignExpression.setValueClassName(strings[6]);
			jrelem.setPrintWhenExpression(jrDesignExpression);
		}
		
		JsonNode removeblank = elem.get(strings[84]);
		if (removeblank != null) {
			jrelem.setRemoveLineWhenBlank(removeblank.asInt() == 1);
		}
		
		JsonNode positionType = elem.get(strings[91]);
		if (positionType != null) {
			jrelem.setPositionType(PositionTypeEnum.getByName(
					StringUtils.capitalize(positionType.asText())));
		}

		JsonNode streachType = elem.get(strings[54]);
		if (streachType != null) {
			jrelem.setStretchType(StretchTypeEnum.getByName(
					StringUtils.capitalize(streachType.asText())));
		}
		// The flag written by toJSON(JRElement) replaces any print-when expression set above with
		// the fixed one in entry 143, because it is checked last.
		JsonNode printWhenPageStream = elem.get(strings[90]);
		if (printWhenPageStream != null && printWhenPageStream.asInt() == 1) {
			JRDesignExpression printWhenExpressionRes = new JRDesignExpression();
			printWhenExpressionRes.setText(strings[143]);
			printWhenExpressionRes.setValueClassName(strings[6]);
			jrelem.setPrintWhenExpression(printWhenExpressionRes);
		}
	}
	private void setPen(final JsonNode element , final JRPen pen) {
		JsonNode style_bt = element.get(strings[35]);
		if (style_bt != null) {
			pen.setLineStyle(LineStyleEnum.getByName(
					StringUtils.capitalize(style_bt.asText())));
		}
		JsonNode style_bw = element.get(strings[76]);
		if (style_bw != null) {
			// asDouble(1d) falls back to 1 when the value cannot be read as a number, for example
			// the text "abc" gives width 1.0.
			pen.setLineWidth((float) style_bw.asDouble(1d));
		}
		JsonNode style_bc = element.get(strings[77]);
		if (style_bc != null) {
			pen.setLineColor(ColorUtils.toColor(style_bc.asText()));
		}

	}
	/**
	 * Turns the XML into bytes with the encoding in entry 78, parses them into a design with
	 * JRXmlLoader, and serializes that through toJSON(JasperDesign).
	 */
	public String toJSON(final String xml) throws UnsupportedEncodingException, JRException {
		JasperDesign jd = JRXmlLoader.load(new ByteArrayInputStream(xml.getBytes(strings[78])));
		JsonNode ret = toJSON(jd);
		return ret.toString();
	}

	/**
	 * When compiling is requested, writes the JSON, the generated XML and the compiled bytes with
	 * statement 42; otherwise only the JSON with statement 26. The argument arrays must follow the
	 * placeholder order of those statements.
	 */
	public void saveReportDesign(int id,String designJson,boolean complied) throws JRException {
		String sql = "";
		if (complied) {
			JasperDesign d = toObject(designJson);
			String xml = JRXmlWriter.writeReport(d, strings[78]);
			final ByteArrayOutputStream jfin = new ByteArrayOutputStream();
			JasperCompileManager.compileReportToStream(d, jfin);
			byte[] bytes = jfin.toByteArray();
			sql= strings[42];
			xreportDao.update(sql,
					new Object[] { designJson, xml, bytes, Integer.valueOf(id)});
		} else {
			sql= strings[26];
			xreportDao.update(sql, new Object[] { designJson, Integer.valueOf(id) });
		}
	}
	/**
	 * Returns the stored JSON when present. Otherwise it rebuilds the JSON from the stored
	 * compiled report and writes the JSON and XML back with statement 102, so the next call finds
	 * them stored. Any failure on that path is printed and gives null.
	 */
	public String getReportJson(int id) {
		Map map = xreportDao.queryForMap(strings[128],
				new Object[] { Integer.valueOf(id) });
		if (map.get(strings[145]) == null) {
			Object object = map.get(strings[124]);
			if (null == object) {
				return null;
			} 
			try {
				final InputStream bi = new ByteArrayInputStream((byte[]) object);
				// A compiled JasperReport can be written back to XML by JRXmlWriter, which lets it
				// go through the same XML-to-JSON path as a loaded design.
				JasperReport jasparReport = (JasperReport)JRLoader.loadObject(bi);
				bi.close();
				String designXML = JRXmlWriter.writeReport(jasparReport, strings[78]);
				String jsonDesign = toJSON(designXML);
				xreportDao.update(strings[102],
						new Object[] { jsonDesign, designXML, Integer.valueOf(id)});
				return jsonDesign;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return map.get(strings[145]).toString();
	}
}
