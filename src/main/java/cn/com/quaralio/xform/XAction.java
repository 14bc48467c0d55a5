/*
 * Static handlers behind form toolbar buttons and grid events. Most of them turn the event
 * source's component name into an XObject through Explorer and climb to the grid or query
 * container above it. From there they query, add, edit, delete, import, export or save rows. State
 * shared across all pages lives in static fields: the preference node for the chooser start
 * folder, the new-page counter, the ETL manager and the STRINGS literal table, which the static
 * initializer fills before any handler runs. Imports delete the rows scoped by the page
 * parameters, insert the new rows, then rerun the dataset's ETL script to reload the grid.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.etl.EtlManager;
import cn.com.quaralio.util.ExcelUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.xform.bean.XComponent;
import cn.com.quaralio.xform.bean.XDataset;
import cn.com.quaralio.xform.bean.XGrid;
import cn.com.quaralio.xform.bean.XObject;
import cn.com.quaralio.xform.swing.Page;
import cn.com.quaralio.xform.swing.ProgressDialog;
import cn.com.quaralio.xform.swing.TableModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 此类定义各种操作
 * 
 */
public class XAction {

    /**
     * Preference key for the file choosers' starting folder. If the key has no stored value, the
     * current working directory is used. It is assigned in the static block, after STRINGS exists,
     * because its value comes from that table.
     */
    private static final String LAST_USED_FOLDER;

    /**
     * Incremented only by addHandler each time it opens a new page, so each such page gets a
     * distinct title suffix. It is shared by all grids and never reset.
     */
    public static int newPageCount;

    /**
     * Per-user preference node named after this class, created once in the static initializer.
     */
    private static Preferences prefs;

    /**
     * Only written through setEtlManager and only read through getEtlManager.
     */
    private static EtlManager etlManager;

    /**
     * Literal table used by every handler through fixed indices (property names, xtypes, SQL
     * pieces, messages). Changing the order of entries changes what each handler compares against
     * or builds.
     */
    private static final String[] STRINGS;

    // 解码字符串表
    static {
        // Holds 65 slots. The first call fills from index 0 and returns the next free index, and
        // the second call continues from there, so both segments land contiguously.
        String[] decoded = new String[65];
        int count = decodeStrings("", '\n', 71, decoded, 0);
        decodeStrings("", '\f', 3, decoded, count);
        STRINGS = decoded;
        LAST_USED_FOLDER = STRINGS[15];
        // Created after STRINGS so that LAST_USED_FOLDER is already set before any handler reads
        // prefs.
        prefs = Preferences.userRoot().node(XAction.class.getName());
    }

    /**
     * Cuts data into consecutive segments and writes each decoded segment into target starting at
     * index count. The first segment's length is the length argument; every later segment is
     * preceded by one char giving its length, which is consumed before the segment. Returns the
     * index after the last slot written.
     */
    private static int decodeStrings(String data, int length, int key,
            String[] target, int count) {
        int start = 0;
        while (true) {
            char[] chars = data.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each char is XORed with key ^ mask(i), where i restarts at 0 for every segment.
                // For example, with key 71 the char at i = 8 uses mask(8) = 48, so it is XORed
                // with 71 ^ 48 = 119.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            }
            target[count++] = new String(chars).intern();
            start += length;
            // Stops once the cursor reaches or passes the end of data and reports how many slots
            // are now filled.
            if (start >= data.length()) {
                return count;
            }
            // 下一段的长度
            length = data.charAt(start);
            start++;
        }
    }

    /**
     * Cycles through seven fixed values by index % 7, so index 7 gets the same value as index 0.
     */
    private static int mask(int index) {
        switch (index % 7) {
        case 0:
            return 87;
        case 1:
            return 48;
        case 2:
            return 44;
        case 3:
            return 25;
        case 4:
            return 16;
        case 5:
            return 81;
        default:
            return 119;
        }
    }

    /**
     * 查询处理过程
     * 
     * @param e
     */
    @SuppressWarnings("unchecked")
    public static void queryHandler(ActionEvent e) {
        // The clicked component's name is the key Explorer uses to find its XObject.
        JComponent component = (JComponent) e.getSource();
        String componentName = component.getName();
        XObject queryObject = Explorer.getInstance().getXObject(componentName);
        // The query container sits two levels above the button. Containers whose xtype is not
        // STRINGS[2] are ignored silently.
        XObject queryFields = queryObject.getParent().getParent();
        if (!STRINGS[2].equals(queryFields.getXtype()))
            return;
        XObject dataList = queryObject.getPage().getObject(STRINGS[33]);
        List<XObject> datasets = dataList.getChildren();

        String dataSetName = queryFields.getProperty(STRINGS[14]);
        XObject queryDataSet = null;
        // Linear search by dataset name. If none matches, queryDataSet stays null and the
        // getChildren call below throws NullPointerException.
        for (XObject dataset : datasets) {
            if (dataset.getProperty(STRINGS[60]).equals(dataSetName)) {
                queryDataSet = dataset;
                break;
            }
        }
        // The condition fields are the children of the container's first child, so the container
        // needs at least one child.
        List<XObject> fields = queryFields.getChildren().get(0).getChildren();
        List<XObject> dataSetFields = queryDataSet.getChildren();
        List<String> sqls = new ArrayList<String>();

        for (XObject field : fields) {
            String type = field.getProperty(STRINGS[45]);
            String column = field.getProperty(STRINGS[12]);
            // Only these three field types produce a condition. Fields with a null value are
            // skipped, so an empty input does not restrict the query.
            if (STRINGS[62].equals(type)
                    || STRINGS[13].equals(type)
                    || STRINGS[58].equals(type)) {// 只有这三种情况下才是有效条件
                Object value = field.getValue();
                if (value == null)
                    continue;
                String textType = field.getProperty(STRINGS[17]);
                String fieldValue = "";
                // 从数据集中找到对应列，按列类型拼接条件值
                for (XObject fObject : dataSetFields) {
                    // The dataset column's declared type decides how the value is written. The
                    // value passes through escapeSql, which doubles single quotes, before being
                    // wrapped.
                    if (fObject.getProperty(STRINGS[60]).equals(column)) {
                        String sqlType = fObject.getProperty(STRINGS[42]);// 类型
                        if (sqlType.indexOf(STRINGS[29]) != -1) {
                            if (STRINGS[16].equals(textType))
                                fieldValue = STRINGS[7] + StringEscapeUtils.escapeSql(value.toString())
                                        + STRINGS[38];
                            else
                                fieldValue = "" + StringEscapeUtils.escapeSql(value.toString()) + "";
                        } else if (sqlType.indexOf(STRINGS[39]) != -1) {
                            fieldValue = STRINGS[36] + StringEscapeUtils.escapeSql(value.toString()) + STRINGS[57];
                        } else
                            fieldValue = new BigDecimal(value.toString().trim()).toString();
                        break;
                    }
                }

                // Each condition is the column, then the field's textType property as the
                // operator, then the formatted value.
                sqls.add(column + " " + textType + " " + fieldValue);
            }
        }

        String dataSource = queryDataSet.getProperty(STRINGS[34]);
        String sentence = dataSource + "";
        // With conditions, they are joined by STRINGS[27] and wrapped around the dataset source;
        // without any, the source runs unchanged.
        if (!sqls.isEmpty()) {
            sentence = STRINGS[28] + dataSource + STRINGS[37]
                    + StringUtils.join(sqls, STRINGS[27]) + "";
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Runs with an empty parameter map, and only the first result set is given to the
        // container. An empty result list would make get(0) throw IndexOutOfBoundsException.
        List<List<Map<String, Object>>> etlResult = Explorer.getInstance()
                .getSqlUtils().runEtlScript(sentence, parameters);
        queryFields.setValue(etlResult.get(0));
    }

    /**
     * 新增处理过程
     * 
     * @param e
     */
    public static void addHandler(ActionEvent e) {
        JComponent component = (JComponent) e.getSource();
        String keyColumn = "";
        Object keyId;
        String componentName = component.getName();
        XObject object = Explorer.getInstance().getXObject(componentName);
        // The cast assumes the grandparent of the button is always a grid.
        XGrid grid = (XGrid) object.getParent().getParent();
        String target = grid.getProperty(STRINGS[30]);
        XDataset dataset = grid.getXDataset();
        Explorer instance = Explorer.getInstance();
        String idColumn = dataset.getProperty(STRINGS[43]);
        String dataColumn = dataset.getProperty(STRINGS[0]);
        Map<String, Object> pageData = new HashMap<String, Object>();
        // When the dataset's id column property equals STRINGS[24] (ignoring case), the key is a
        // counter: the stored count plus one, then written back with the page parameter
        // STRINGS[3]. A null count counts as 0, so the first key is 1, and a stored 41 yields 42.
        // Otherwise the key is a fresh UUID.
        if (STRINGS[24].equalsIgnoreCase(idColumn)) {
            String selectSql = STRINGS[47];
            ExplorerDao dao = instance.getDao();
            Integer count = dao.queryForObject(selectSql,
                    Integer.class);
            count = count == null ? 0 : count.intValue();
            Integer keyValue = count + 1;
            String updateSql = STRINGS[50];
            dao.update(updateSql, new Object[] { keyValue,
                    object.getPage().params.get(STRINGS[3]) });
            keyId = keyValue;
        } else
            keyId = cn.com.quaralio.util.StringUtils.makeUUID();
        pageData.put(idColumn, keyId);
        // dataColumn names the parent columns whose values are copied from the page parameters
        // into the new row. The STRINGS[31] entry takes its value from parameter STRINGS[5] rather
        // than from its own name.
        if (StringUtils.isNotBlank(dataColumn)) {
            String[] splits = dataColumn.split("");
            Map<String, Object> parent = grid.getPage().params;
            for (String data : splits) {
                if (data.equals(STRINGS[31]))
                    pageData.put(data, parent.get(STRINGS[5]));
                else
                    pageData.put(data, parent.get(data));
            }
        }

        // With a target page configured, the new row is not added to this grid. Instead a new page
        // opens, titled with the counter, carrying pageData as its initial data and this grid's
        // page name as its opener.
        if (StringUtils.isNotBlank(target)) {
            newPageCount++;
            instance.loadPage(target, STRINGS[56] + newPageCount,
                    target + keyColumn + keyId, STRINGS[10], pageData, grid
                            .getPage().getName());
            return;
        }
        JTable table = grid.getTable();
        TableModel model = (TableModel) table.getModel();
        model.addRow(pageData);
        // The row is appended, so its index is the last one, and selecting it puts focus on the
        // new row.
        int selRow = model.getRowCount() - 1;
        table.setRowSelectionInterval(selRow, selRow);
    }

    /**
     * 编辑处理过程
     * 
     * @param e
     */
    public static void editHandler(ActionEvent e) {
        XGrid grid;
        // From a button, the grid is two levels up in the XObject tree. From any other source, the
        // grid's name is read from the Swing component three parents up.
        if (e.getSource() instanceof JButton) {// 如果是从点击按钮的方式打开，则能取到
            String componentName = ((JComponent) e.getSource()).getName();
            XObject object = Explorer.getInstance().getXObject(componentName);
            grid = (XGrid) object.getParent().getParent();
        } else { // 非按钮触发，从外层容器取得表格
            JComponent component = (JComponent) e.getSource();
            String componentName = component.getParent().getParent()
                    .getParent().getName();

            XObject object = Explorer.getInstance().getXObject(componentName);
            grid = (XGrid) object;
        }
        String target = grid.getProperty(STRINGS[30]);
        XDataset dataset = grid.getXDataset();
        String idColumn = dataset.getProperty(STRINGS[43]);
        JTable table = grid.getTable();
        int row = table.getSelectedRow();
        // Needs a selected row; otherwise the user gets a message and nothing opens.
        if (row == -1) {
            JOptionPane.showMessageDialog(null, STRINGS[23]);
            return;
        }
        TableModel model = (TableModel) table.getModel();
        Map<String, Object> pageData = model.getRowData(row);
        // The selected row must hold a non-null id value, or toString throws NullPointerException.
        String keyId = pageData.get(idColumn).toString();
        String param = grid.getProperty(STRINGS[48]);
        String[] splits = param.split("");
        String keyValue = null;
        // The grid's STRINGS[48] property lists candidate columns. The first one with a non-null
        // value becomes the page title, and the id value is the fallback.
        for (String split : splits) {
            Object tmp = pageData.get(split);
            if (tmp != null) {
                keyValue = String.valueOf(tmp);
                break;
            }
        }
        if (keyValue == null)
            keyValue = String.valueOf(pageData.get(idColumn));
        // The page identity is built from the target and the row key, and the full row map is
        // passed as the page's data.
        Explorer.getInstance().loadPage(target, keyValue,
                target + "" + keyId, STRINGS[10], pageData,
                grid.getPage().getName());
    }

    /**
     * 删除处理过程
     * 
     * @param e
     */
    public static void deleteHandler(ActionEvent e) {
        String componentName = ((JComponent) e.getSource()).getName();
        XObject object = Explorer.getInstance().getXObject(componentName);
        XObject grid = object.getParent().getParent();
        // Only acts on a grid whose xtype is STRINGS[2].
        if (!STRINGS[2].equals(grid.getXtype()))
            return;
        JTable table = ((XGrid) grid).getTable();
        int row = table.getSelectedRow();
        if (row == -1) {
            JOptionPane.showMessageDialog(null, STRINGS[23]);
            return;
        }
        // Only a YES answer removes the selected row from the table model; No, Cancel or closing
        // the dialog leaves it in place.
        int result = JOptionPane.showConfirmDialog(null, STRINGS[64]);
        if (result == JOptionPane.YES_OPTION) {
            TableModel model = (TableModel) table.getModel();
            model.removeRow(row);
        }
    }

    /**
     * 全部删除处理过程
     * 
     * @param e
     */
    public static void deleteAllHandler(ActionEvent e) {
        String componentName = ((JComponent) e.getSource()).getName();
        XObject object = Explorer.getInstance().getXObject(componentName);
        XObject grid = object.getParent().getParent();
        if (!STRINGS[2].equals(grid.getXtype()))
            return;
        JTable table = ((XGrid) grid).getTable();
        // No selection is needed; a YES answer clears every row from the model.
        int result = JOptionPane.showConfirmDialog(null,
                STRINGS[11]);
        if (result == JOptionPane.YES_OPTION) {
            TableModel model = (TableModel) table.getModel();
            model.removeAll();
        }
    }

    /**
     * 读取文本文件，将其中的记录导入至数据库，并刷新表格
     * 
     * @param e
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public static void importJDZHandler(ActionEvent e) throws IOException {
        JComponent component = (JComponent) e.getSource();
        String componentName = component.getName();
        XObject object = Explorer.getInstance().getXObject(componentName);
        XObject grid = object.getParent().getParent();
        if (!STRINGS[2].equals(grid.getXtype()))
            return;

        // The chooser starts in the stored folder, or in the current working directory when none
        // is stored.
        JFileChooser chooser = new JFileChooser(prefs.get(
                LAST_USED_FOLDER,
                new File("").getAbsolutePath()));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileNameExtensionFilter(STRINGS[26],
                STRINGS[53], STRINGS[40]));
        int result = chooser.showOpenDialog(null);
        JTable table = ((XGrid) grid).getTable();
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // The whole file is read with the charset STRINGS[22] and split into records on
            // newlines. The loop further down starts at index 1, so the first record is skipped as
            // a header.
            String content = FileUtils.readFileToString(selectedFile,
                    STRINGS[22]);
            String[] records = content.split("\n");
            String tableName = grid.getProperty(STRINGS[14]);
            XDataset dataset = ((XGrid) grid).getXDataset();
            ExplorerDao dao = Explorer.getInstance().getDao();
            TableModel model = (TableModel) table.getModel();
            String[] columnNames = model.getColumnNames();

            String dataColumn = dataset.getProperty(STRINGS[0]);
            Map<String, Object> parent = grid.getPage().params;
            String[] splits = dataColumn.split("");
            Object[] values = new Object[splits.length];
            // Parent values are resolved once for the delete, in dataColumn order. Any parent
            // column missing from the grid's columns is appended so the insert also fills it.
            for (int i = 0; i < splits.length; i++) {
                String data = splits[i];
                if (data.equals(STRINGS[31]))
                    values[i] = parent.get(STRINGS[5]);
                else
                    values[i] = parent.get(data);
                if (ArrayUtils.indexOf(columnNames, data) == -1) {
                    columnNames = (String[]) ArrayUtils.add(columnNames, data);
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append(STRINGS[18]).append(tableName)
                    .append(STRINGS[9])
                    .append(dataColumn.replaceAll("", STRINGS[25]))
                    .append(STRINGS[41]);
            // Removes the rows stored under the current parent values before inserting, so
            // re-importing into the same context replaces rather than duplicates them.
            dao.update(sb.toString(), values);

            // The placeholder list is STRINGS[1] padded to twice the column count with the first
            // character dropped. For 3 columns, 6 characters become 5.
            String insertSql = STRINGS[63] + tableName + ""
                    + StringUtils.join(columnNames, "") + STRINGS[6]
                    + StringUtils.leftPad("", columnNames.length * 2, STRINGS[1])
                            .substring(1) + "";

            List<Object[]> batchArgs = new ArrayList<Object[]>();
            for (int x = 1; x < records.length; x++) {
                String record = records[x].trim();
                String[] data = record.split("");
                if (data.length <= 0)
                    continue;
                values = new Object[columnNames.length];

                // Slot 0 always gets a new UUID, and the file's fields fill slots from 1 on. A
                // record with more fields than columnNames.length - 1 throws
                // ArrayIndexOutOfBoundsException.
                values[0] = cn.com.quaralio.util.StringUtils.makeUUID();
                int seq = 1;
                for (int i = 0; i < data.length; i++) {
                    values[seq++] = data[i];
                }

                // Parent values fill the last splits.length slots and overwrite any file field
                // there. With 5 columns and 2 parent columns, they go into slots 3 and 4.
                seq = columnNames.length - splits.length;
                for (int i = 0; i < splits.length; i++) {
                    if (STRINGS[31].equals(splits[i])) {
                        values[seq++] = parent.get(STRINGS[5]);
                    } else
                        values[seq++] = parent.get(splits[i]);
                }
                batchArgs.add(values);
            }
            // All rows are inserted in a single batch after every record has been built.
            dao.batchUpdate(insertSql, batchArgs);

            String etlScript = dataset.getProperty(STRINGS[34]);
            // Reloads through the dataset's ETL script with the page parameters. The grid is
            // replaced only when the first result set is non-empty.
            List<List<Map<String, Object>>> etlResult = Explorer.getInstance()
                    .getSqlUtils().runEtlScript(etlScript + "", parent);
            if (!etlResult.isEmpty()) {
                List<Map<String, Object>> record2 = etlResult.get(0);
                if (!record2.isEmpty())
                    grid.setValue(record2);
            }

            Explorer.getInstance().info(STRINGS[46]);
        }

    }

    /**
     * 暂未实现
     * 
     * @param e
     */
    public static void closeHandler(ActionEvent e) {
    }

    /**
     * 表格导出为mdb
     * 
     * @param e
     */
    public static void exportHandler(ActionEvent e) {
        String componentName = ((JComponent) e.getSource()).getName();
        Explorer instance = Explorer.getInstance();
        XObject object = instance.getXObject(componentName);
        XObject grid = object.getParent().getParent();
        if (!STRINGS[2].equals(grid.getXtype()))
            return;

        JTable table = ((XGrid) grid).getTable();
        // Export needs a selected row, whose index is passed to the worker.
        int index = table.getSelectedRow();
        if (index == -1) {
            JOptionPane.showMessageDialog(null, STRINGS[23]);
            return;
        }
        instance.info(STRINGS[59]);

        // The worker is started before the progress dialog is shown, so the dialog appears while
        // the export is already running.
        new MdbExportWorker(table, index, grid, instance).execute();

        ProgressDialog.showProgress(instance, STRINGS[4]);
    }

    /**
     * 从excel导入至数据库
     * 
     * @param e
     */
    @SuppressWarnings("unchecked")
    public static void importExcelHandler(ActionEvent e) {
        JComponent component = (JComponent) e.getSource();
        String componentName = component.getName();
        XObject object = Explorer.getInstance().getXObject(componentName);
        try {
            XObject grid = object.getParent().getParent();
            if (!STRINGS[2].equals(grid.getXtype()))
                return;

            JFileChooser chooser = new JFileChooser(prefs.get(
                    LAST_USED_FOLDER, new File("")
                            .getAbsolutePath()));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setFileFilter(new FileNameExtensionFilter(
                    STRINGS[21], STRINGS[44],
                    STRINGS[8]));
            int result = chooser.showOpenDialog(null);
            JTable table = ((XGrid) grid).getTable();
            if (result == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                // Every row, including the header, is read as a list of cell strings; the lists
                // are extended in place below.
                List<List<String>> datalist = (List) ExcelUtils
                        .readWorkbook(new FileInputStream(f));
                String tableName = grid.getProperty(STRINGS[14]);
                XDataset dataset = ((XGrid) grid).getXDataset();
                ExplorerDao dao = Explorer.getInstance().getDao();
                TableModel model = (TableModel) table.getModel();
                String dataColumn = dataset.getProperty(STRINGS[0]);
                dataset.getChildren();
                List<String> columnNames = new ArrayList<String>();
                List<Integer> tableTypes = new ArrayList<Integer>();
                TableColumnModel columnModel = ((XGrid) grid).getTable()
                        .getColumnModel();
                // 只取可见的列
                for (int i = 0; i < columnModel.getColumnCount(); i++) {
                    TableColumn realColumn = columnModel.getColumn(i);
                    if (realColumn.getWidth() <= 0)
                        continue;
                    columnNames.add(model.getFieldName(realColumn.getModelIndex()));
                }

                // 主键字段不在excel中时，为每行生成主键
                String keyField = dataset.getProperty(STRINGS[43]);
                // If the key column is not visible, it is appended and every row, header included,
                // gets a new UUID.
                if (!columnNames.contains(keyField)) {
                    columnNames.add(keyField);
                    for (List<String> row : datalist) {
                        row.add(cn.com.quaralio.util.StringUtils.makeUUID());
                    }
                }

                String[] splits = dataColumn.split("");
                Map<String, Object> parent = grid.getPage().params;
                Object[] values = new Object[splits.length];
                for (int i = 0; i < splits.length; i++) {
                    String data = splits[i];
                    if (data.equals(STRINGS[31]))
                        values[i] = parent.get(STRINGS[5]);
                    else
                        values[i] = parent.get(data);
                    // Parent columns not yet present are appended to every row as String.valueOf
                    // of the page parameter. A missing parameter therefore becomes the text
                    // "null".
                    if (!columnNames.contains(data)) {
                        columnNames.add(data);
                        for (List<String> row : datalist) {
                            Object val;
                            if (data.equals(STRINGS[31]))
                                val = parent.get(STRINGS[5]);
                            else
                                val = parent.get(data);
                            row.add(String.valueOf(val));
                        }
                    }
                }

                String selectSql = STRINGS[18] + tableName
                        + STRINGS[9]
                        + dataColumn.replaceAll("", STRINGS[25])
                        + STRINGS[41];
                // Deletes the rows under the current parent values before the insert, as in the
                // text import.
                dao.update(selectSql, values);
                List columnDeclares = SqlUtils.getColumns(
                        dao.getDataSource(), tableName);
                // tableTypes gets one entry per metadata match, compared ignoring case. It lines
                // up with columnNames only when each name matches exactly one entry.
                for (String col : columnNames) {
                    for (Map<String, Object> map : (List<Map<String, Object>>) columnDeclares) {
                        if (col.equalsIgnoreCase((String) map
                                .get(STRINGS[32]))) {
                            tableTypes.add((Integer) map
                                    .get(STRINGS[55]));
                        }
                    }
                }

                int line = 0;
                int data_row = 1;
                String insertSql = String.format(
                        STRINGS[19],
                        tableName,
                        StringUtils.join(columnNames, ""),
                        StringUtils.leftPad("", columnNames.size() * 2,
                                STRINGS[1]).substring(1));
                // line counts rows from 1, and rows up to data_row (the header) are skipped. Each
                // remaining row is inserted by its own update call through ExcelRowSetter.
                for (final List<String> rowValues : datalist) {
                    line++;
                    if (line <= data_row)
                        continue;
                    final int size = columnNames.size();
                    dao.update(insertSql, new ExcelRowSetter(columnNames, size,
                            tableTypes, rowValues));
                }

                String etlScript = dataset.getProperty(STRINGS[34]);
                List<List<Map<String, Object>>> etlResult = Explorer
                        .getInstance().getSqlUtils()
                        .runEtlScript(etlScript + "", parent);
                if (!etlResult.isEmpty()) {
                    List<Map<String, Object>> record2 = etlResult.get(0);
                    if (!record2.isEmpty())
                        grid.setValue(record2);
                }

                Explorer.getInstance().info(STRINGS[46]);
            }
        } catch (IOException e1) {
            Log.error(STRINGS[52], e1);
        }

    }

    /**
     * 导入Mdb文件
     * 
     * @param e
     */
    public static void importMdbHandler(ActionEvent e) {
        String componentName = ((JComponent) e.getSource()).getName();
        final Explorer instance = Explorer.getInstance();
        XObject object = instance.getXObject(componentName);
        XObject grid = object.getParent().getParent();
        if (!STRINGS[2].equals(grid.getXtype()))
            return;

        JFileChooser chooser = new JFileChooser(prefs.get(
                LAST_USED_FOLDER, new File("").getAbsolutePath()));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileNameExtensionFilter(STRINGS[61],
                STRINGS[49], STRINGS[35]));
        // Cancelling the chooser does nothing. On approval, the import runs in the worker while
        // the progress dialog is shown.
        int result = chooser.showOpenDialog(null);
        final XGrid baseObject = (XGrid) grid;
        if (result == JFileChooser.APPROVE_OPTION) {
            final File inputFile = chooser.getSelectedFile();
            new MdbImportWorker(instance, inputFile, object, baseObject).execute();

            ProgressDialog.showProgress(instance, STRINGS[54]);
        }
    }

    /**
     * 获取窗体中的值
     * 
     * @param object
     *            对象容器
     * @param result
     *            返回结果
     */
    @SuppressWarnings("unchecked")
    private static void getValue(XObject object,
            Map<String, Map<String, Object>> result) {
        // A node with xtype STRINGS[2] returns before recursing, so its whole subtree is skipped.
        if (STRINGS[2].equals(object.xtype))
            return;
        if (object instanceof XComponent) {
            Object value = object.getValue();
            // A value is collected only when it differs from oldVal: either it is non-null and not
            // equal, or it became null from non-null.
            if (value != null && !value.equals(object.oldVal) || value == null
                    && object.oldVal != null) {
                // Changes are grouped by the component's table property and keyed by its column
                // property. A later component with the same table and column overwrites an earlier
                // one.
                String table = object.getProperty(STRINGS[14]);
                if (result.get(table) == null)
                    result.put(table, new HashMap());
                result.get(table).put(object.getProperty(STRINGS[12]),
                        value);
            }
        }

        if (object.children != null && !object.children.isEmpty()) {
            for (Object child : object.children) {
                getValue((XObject) child, result);
            }
        }
    }

    /**
     * 保存工具条事件
     * 
     * @param e
     *            事件对象
     */
    public static void saveHandler(ActionEvent e) {
        String componentName = ((JComponent) e.getSource()).getName();
        XObject object = Explorer.getInstance().getXObject(componentName);
        // A manual save, so the confirmation message is shown.
        savePage(object.getPage(), false);
    }

    /**
     * 保存窗体
     * 
     * @param page
     * @param autosave
     * 
     * @return 保存的数据
     */
    public static Map<String, Map<String, Object>> savePage(Page page,
            boolean autosave) {
        XObject datalist = page.getObject(STRINGS[51]);
        Map<String, Map<String, Object>> dataMap = new HashMap<String, Map<String, Object>>();
        // Collects changed values from the STRINGS[51] object's subtree, one row map per table.
        getValue(datalist, dataMap);
        Set<String> tables = dataMap.keySet();
        Map<String, Map<String, Object>> pageData = new HashMap<String, Map<String, Object>>();
        if (!tables.isEmpty()) {
            List<XObject> datasets = page.getObject(STRINGS[33])
                    .getChildren();
            Map<String, Object> params = page.params;
            for (String table : tables) {
                Map<String, Object> row = dataMap.get(table);
                XDataset dataset = null;
                for (XObject x : datasets) {
                    // The dataset is matched by name ignoring case. A table with no matching
                    // dataset leaves dataset null, and the next line throws NullPointerException.
                    if (table.equalsIgnoreCase(x.getProperty(STRINGS[60]))) {
                        dataset = (XDataset) x;
                        break;
                    }
                }
                String targetColumn = dataset.getProperty(STRINGS[43]);
                String dataColumn = dataset.getProperty(STRINGS[0]);

                // Parent columns are copied from the page parameters under their own names, with
                // no STRINGS[31] substitution here.
                if (StringUtils.isNotBlank(dataColumn)) {
                    String[] splits = dataColumn.split("");
                    for (String data : splits) {
                        row.put(data, params.get(data));
                    }
                }
                Explorer instance = Explorer.getInstance();
                // The row key comes from the page parameters under the dataset's id column, and
                // the whole row is passed to SqlUtils.saveRow.
                Object keyValue = page.params.get(targetColumn);
                row.put(targetColumn, keyValue);
                SqlUtils.saveRow(row, table, targetColumn, instance.getDao()
                        .getDataSource());
                pageData.put(table, row);
            }
            // The opener page is refreshed only when at least one table had changes.
            Explorer.getInstance().refreshOpener(page.opener);
        }
        // Runs after the database writes and stops any active cell editor in the page's grids.
        for (final XObject grid : page.getObjects().values()) {
            if (grid instanceof XGrid) {
                JTable table = ((XGrid) grid).getTable();
                TableCellEditor cellEditor = table.getCellEditor();
                if (cellEditor != null)
                    cellEditor.stopCellEditing();
            }
        }
        if (!autosave) {
            Explorer.getInstance().info(STRINGS[20]);
        }
        // Returns each written row by table name, or an empty map when nothing changed.
        return pageData;
    }

    // etlManager的访问方法
    static EtlManager getEtlManager() {
        return etlManager;
    }

    /**
     * Returns its argument, and the value is shared by every later getEtlManager call.
     */
    static EtlManager setEtlManager(EtlManager etlManager) {
        XAction.etlManager = etlManager;
        return etlManager;
    }
}
