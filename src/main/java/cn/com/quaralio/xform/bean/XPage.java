/*
 * Models a report page as a tree and turns it into a JasperReports design. loadLegacyJson builds a
 * fixed set of groups and a body under the page. Two of those groups are later looked up by id as
 * the parameter group and the dataset group. loadData runs each dataset's SQL and pushes the rows
 * into matching nodes through the recursive setValue. toReport builds a JasperDesign from the body
 * band, the parameters and the datasets, then setDatasetRun gives each table or list component a
 * connection and the parameters.
 */
package cn.com.quaralio.xform.bean;

import cn.com.quaralio.util.Log;
import cn.com.quaralio.xform.Explorer;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLayeredPane;

import net.sf.jasperreports.components.list.StandardListComponent;
import net.sf.jasperreports.components.table.StandardTable;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRLineBox;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.base.JRBoxPen;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignDataset;
import net.sf.jasperreports.engine.design.JRDesignDatasetParameter;
import net.sf.jasperreports.engine.design.JRDesignDatasetRun;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignFrame;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.LineStyleEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;

import org.apache.commons.lang.StringUtils;

public class XPage extends XObject {


    /**
     * One instance shared by every design that toReport builds; it is marked as the default, so
     * elements with no style of their own use it.
     */
    public static JRDesignStyle defaultStyle;
    /**
     * Shared bordered style with centred content, also added to every design.
     */
    public static JRDesignStyle cellStyle;


    /**
     * Table of decoded text used through the class by fixed index; it holds 34 entries, and
     * indices 0 to 33 are all read below.
     */
    private static final String[] strings;

    static {
        // Two packed sections of length-prefixed, XOR-encoded strings
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first segment has length 7 and is decoded with key 13; each later segment's length
        // is read from the character that follows the previous segment.
        int segmentLength = 7;
        int key = 13;
        boolean secondSection = false;
        // Position starts at -1 so that the increment at the top of the loop reads from index 0.
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                // Each character is XORed with key XOR mask, and the mask cycles through seven
                // values by position within the segment.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Skips past the segment just decoded; the character at the new position gives the
            // next segment's length.
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // Once the first section is used up, the loop switches to the second section with
            // initial length 5 and key 9; after the second section it stops.
            if (secondSection) {
                break;
            }
            secondSection = true;
            packed = "";
            packedLength = "".length();
            segmentLength = 5;
            key = 9;
            position = -1;
        }
        strings = decoded;

        // Both styles are built once, when the class loads, after the table is decoded, because
        // their names come from it.
        defaultStyle = new JRDesignStyle();
        cellStyle = new JRDesignStyle();
        defaultStyle.setName(strings[26]);
        defaultStyle.setFontName(strings[11]);
        defaultStyle.setFontSize(12);
        defaultStyle.setDefault(true);
        cellStyle.setName(strings[20]);
        // The top pen is set up once (solid, 1 point, black) and copied to the other three sides,
        // so all four borders match.
        JRLineBox lineBox = cellStyle.getLineBox();
        JRBoxPen topPen = lineBox.getTopPen();
        topPen.setLineStyle(LineStyleEnum.SOLID);
        topPen.setLineWidth(1.0F);
        topPen.setLineColor(Color.black);
        lineBox.copyBottomPen(topPen);
        lineBox.copyRightPen(topPen);
        lineBox.copyLeftPen(topPen);
        cellStyle.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignEnum.MIDDLE);
    }

    public XPage() {
        // A new page uses the same decoded text as both its id and its xtype.
        id = strings[16];
        xtype = strings[16];
    }


    /**
     * Builds the page skeleton before handing the JSON to the body; only the body reads the JSON.
     * Each node is attached with setParent, and toReport later finds the parameter and dataset
     * groups by the ids set here.
     */
    @Override
    public void loadLegacyJson(JsonNode json) {

        XGroup group = new XGroup();
        group.setId(strings[2]);
        group.setParent(this);

        XGroup queryGroup = new XGroup();
        queryGroup.setId(strings[33]);
        queryGroup.setParent(this);

        XGroup paramGroup = new XGroup();
        paramGroup.setId(strings[13]);
        paramGroup.setParent(this);

        XParam firstParam = new XParam();
        firstParam.name = strings[7];
        firstParam.title = strings[1];
        firstParam.dataType = strings[18];
        // An empty default, not null, makes XParam.toReport attach a default-value expression with
        // empty text.
        firstParam.defaultValue = "";
        firstParam.setParent(paramGroup);

        XParam secondParam = new XParam();
        secondParam.name = strings[30];
        secondParam.title = strings[27];
        secondParam.dataType = strings[3];
        secondParam.defaultValue = "";
        secondParam.setParent(paramGroup);

        XGroup datasetGroup = new XGroup();
        datasetGroup.setId(strings[31]);
        datasetGroup.setParent(this);

        XBody body = new XBody();
        body.setParent(this);
        body.loadLegacyJson(json);

    }


    /**
     * Finds the body by id and renders it with no parent. The pane and the page fall back to white
     * only when the body has no background colour of its own.
     */
    public void render() {
        XBody body = (XBody) page.getObject(strings[23]);

        body.render(null);

        JLayeredPane pane = (JLayeredPane) body.component;
        if (body.backgroundColor == null) {
            pane.setBackground(Color.white);
            page.setBackground(Color.white);
        }
    }

    /**
     * Each dataset node with no SQL property is skipped. runEtlScript returns a list of result
     * lists; only the first one is used, and only when it has at least one row. Then the whole
     * tree is walked from this page.
     */
    public void loadData(Map<String, Object> params) {

        XObject group = getPage().getObject(strings[31]);

        for (XObject ds : group.getChildren()) {
            String sql = ds.getProperty(strings[15], null);
            if (sql != null) {
                List results = Explorer.getInstance().getSqlUtils().runEtlScript(sql + "", params);
                if (!results.isEmpty() && !((List) results.get(0)).isEmpty()) {
                    String dataSetName = ds.getProperty(strings[21]);

                    setValue(this, dataSetName, (List) results.get(0));
                }
            }
        }
    }

    /**
     * Walks the tree depth-first and fills each node whose dataset property matches dataSetName,
     * ignoring case. A node with a key property takes that column from the first row only. A node
     * of the list-like type takes the whole row list instead.
     */
    public void setValue(XObject obj, String dataSetName, List<Map<String, Object>> results) {

        if (obj.getProperty(strings[5]).equalsIgnoreCase(dataSetName)) {
            String key = obj.getProperty(strings[32], null);
            String type = obj.getProperty(strings[10]);
            if (key != null) {
                Object value = results.get(0).get(key);
                // BigDecimal is turned into plain text without an exponent: 1E+3 becomes "1000".
                if (value instanceof BigDecimal) {
                    value = ((BigDecimal) value).toPlainString();
                }

                obj.setValue(value);
                // oldVal is set to the same value, so a freshly loaded node reads as unchanged.
                obj.oldVal = value;
            } else if (strings[22].equals(type)) {
                obj.setValue(results);
            }
        }

        List children = obj.getChildren();
        // Recursion stops at nodes of the list-like type, so their children are not filled one by
        // one.
        if (!children.isEmpty() && !strings[22].equals(obj.getProperty(strings[10]))) {
            for (Object child : children) {
                setValue((XObject) child, dataSetName, results);
            }
        }
    }

    /**
     * Lays out a zero-margin 595 by 842 point page, which is A4 portrait. The body band becomes
     * the title band and is stretched to the full page height. Parameters are added first because
     * sub-datasets copy them. Main datasets feed their fields into the top-level query; every
     * other dataset becomes a named sub-dataset with its own query.
     */
    @Override
    public Object toReport() {

        JasperDesign jasperDesign = new JasperDesign();
        try {
            jasperDesign.setTopMargin(0);
            jasperDesign.setLeftMargin(0);
            jasperDesign.setRightMargin(0);
            jasperDesign.setBottomMargin(0);
            jasperDesign.setPageWidth(595);
            jasperDesign.setPageHeight(842);
            jasperDesign.addStyle(defaultStyle);
            jasperDesign.addStyle(cellStyle);
            JRDesignBand band = (JRDesignBand) ((XBody) this.getPage().getObject(strings[23])).toReport();
            band.setHeight(jasperDesign.getPageHeight());
            jasperDesign.setTitle(band);
            // The parameters must be registered before the dataset loop, because the sub-dataset
            // branch copies every parameter that is not system-defined from jasperDesign.
            for (XObject child : ((XGroup) this.page.getObject(strings[13])).children) {
                jasperDesign.addParameter((JRDesignParameter) child.toReport());
            }

            XGroup group = (XGroup) this.page.getObject(strings[31]);
            List<String> queriedFields = new ArrayList<>();
            List<String> mainTableNames = new ArrayList<>();
            for (XObject object : group.children) {
                XDataset dataset = (XDataset) object;
                JRDesignDataset desDataset;
                // A main dataset gets no design dataset of its own; its fields go straight onto
                // the top-level design.
                if (dataset.isMain) {
                    desDataset = null;
                } else {
                    desDataset = new JRDesignDataset(false);
                }

                String datasetName = dataset.name;
                List<String> thisQueriedFields = new ArrayList<>();
                for (XObject child : dataset.children) {
                    XField field = (XField) child;
                    if (dataset.isMain) {
                        jasperDesign.addField((JRField) field.toReport());
                    } else {
                        desDataset.addField((JRField) field.toReport());
                    }
                    // Records a name built from the dataset name and the field name, used to form
                    // the select list.
                    thisQueriedFields.add(datasetName + "" + field.name);
                }

                if (dataset.isMain) {
                    queriedFields.addAll(thisQueriedFields);
                    mainTableNames.add(datasetName);
                } else {
                    for (JRParameter parameter : jasperDesign.getParameters()) {
                        if (!parameter.isSystemDefined()) {
                            JRDesignDatasetParameter datasetParameter = new JRDesignDatasetParameter();
                            datasetParameter.setName(parameter.getName());
                            JRDesignExpression paraExpr = new JRDesignExpression();
                            paraExpr.setText(strings[29] + parameter.getName() + "");
                            paraExpr.setValueClassName(parameter.getValueClassName());
                            paraExpr.setValueClass(parameter.getValueClass());
                            datasetParameter.setExpression(paraExpr);
                            desDataset.addParameter(parameter);
                        }
                    }

                    JRDesignQuery query = new JRDesignQuery();
                    StringBuilder sql = new StringBuilder();
                    // The sub-dataset query is made of fixed fragments around the joined field
                    // names and the dataset name.
                    query.setText(sql.append(strings[0]).append(StringUtils.join(thisQueriedFields, "")).append(strings[9]).append(datasetName).append(strings[24]).toString());
                    desDataset.setQuery(query);
                    desDataset.setName(datasetName);
                    jasperDesign.addDataset(desDataset);
                }
            }

            // 只有子数据集的页面没有主查询
            if (!mainTableNames.isEmpty()) {
                // The first main dataset is the anchor. Each further main table is appended with
                // fragments that name both the anchor and that table. With main datasets A, B and
                // C, B and C are each appended once against A, and a closing fragment naming A
                // finishes the text.
                String mainTable = mainTableNames.get(0);
                String queryText = new StringBuilder().append(strings[0]).append(StringUtils.join(queriedFields, "")).append(strings[9]).append(mainTable).toString();

                for (int i = 1; i < mainTableNames.size(); ++i) {
                    String tableName = mainTableNames.get(i);
                    queryText = new StringBuilder().append(queryText).append(strings[6]).append(tableName).append(strings[4]).append(mainTable).append(strings[12]).append(tableName).append(strings[8]).toString();
                }

                queryText = new StringBuilder().append(queryText).append(strings[17]).append(mainTable).append(strings[19]).toString();
                JRDesignQuery mainQuery = new JRDesignQuery();
                mainQuery.setText(queryText);
                jasperDesign.setQuery(mainQuery);
            }

            // Runs only after all datasets are registered, so each table or list inside the title
            // band, even inside nested frames, gets a connection and the final parameter list.
            for (Object element : jasperDesign.getTitle().getChildren()) {
                setDatasetRun((JRDesignElement) element, jasperDesign);
            }
            // On a JRException the error is logged and the partly built design is still returned
            // below.
            return jasperDesign;
        } catch (JRException e) {
            Log.error(strings[25], e);
        }

        return jasperDesign;
    }

    /**
     * Recurses through frames. For table and list components it sets a connection expression of
     * type java.sql.Connection and binds every parameter that is not system-defined, carrying the
     * same value class. Any other element is left as it is.
     */
    private void setDatasetRun(JRDesignElement element, JasperDesign jasperDesign) {
        if (element instanceof JRComponentElement) {
            Component component = ((JRComponentElement) element).getComponent();
            JRDesignDatasetRun datasetRun = null;
            if (component instanceof StandardTable) {
                datasetRun = (JRDesignDatasetRun) ((StandardTable) component).getDatasetRun();
            } else if (component instanceof StandardListComponent) {
                datasetRun = (JRDesignDatasetRun) ((StandardListComponent) component).getDatasetRun();
            }

            JRDesignExpression connExpr = new JRDesignExpression();
            connExpr.setText(strings[14]);
            connExpr.setValueClassName(strings[28]);
            connExpr.setValueClass(Connection.class);
            datasetRun.setConnectionExpression(connExpr);

            for (JRParameter eParameter : jasperDesign.getParameters()) {
                if (!eParameter.isSystemDefined()) {
                    JRDesignDatasetParameter parameter = new JRDesignDatasetParameter();
                    parameter.setName(eParameter.getName());
                    JRDesignExpression expression = new JRDesignExpression();
                    expression.setText(strings[29] + eParameter.getName() + "");
                    expression.setValueClassName(eParameter.getValueClassName());
                    expression.setValueClass(eParameter.getValueClass());
                    parameter.setExpression(expression);

                    // A parameter that fails to be added is logged, and the rest are still added.
                    try {
                        datasetRun.addParameter(parameter);
                    } catch (JRException e) {
                        Log.error(strings[25], e);
                    }
                }
            }
            return;
        }

        if (!(element instanceof JRDesignFrame)) {
            return;
        }

        for (Object child : ((JRDesignFrame) element).getChildren()) {
            setDatasetRun((JRDesignElement) child, jasperDesign);
        }
    }
}
