/*
 * Grid control that builds a JTable from the XColumn objects below it, finds its data set by table
 * name and loads rows into the table model. The table exists only after createComponent, so
 * setValue before that just keeps the value.
 */
package cn.com.quaralio.xform.bean;

import cn.com.quaralio.xform.swing.TableModel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * 表格：列为其下的XColumn，数据来自同名的数据集
 */
public class XGrid extends XComponent {
	public String tableName;

	@JsonIgnore
	private JTable table;

	@Override
	public JComponent createComponent() {
		List<String> fields = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		// Columns are gathered depth-first in child order, including those inside nested
		// containers.
		collectColumns(this, fields, titles);
		table = new JTable(new TableModel(fields.toArray(new String[0]), titles.toArray(new String[0])));
		table.setEnabled(enable);
		// The scroll pane is returned as the component; the table itself is kept for getTable and
		// setValue.
		return new JScrollPane(table);
	}

	private void collectColumns(XObject obj, List<String> fields, List<String> titles) {
		for (XObject child : obj.children) {
			if (child instanceof XColumn) {
				// Columns without a field are skipped, but their children are still searched.
				if (((XColumn) child).field != null) {
					fields.add(((XColumn) child).field);
					titles.add(((XColumn) child).title);
				}
			}
			collectColumns(child, fields, titles);
		}
	}

	@JsonIgnore
	public JTable getTable() {
		return table;
	}

	/**
	 * 页面中与本表格同名的数据集
	 */
	@JsonIgnore
	public XDataset getXDataset() {
		for (XObject obj : page.getObjects().values()) {
			// Names match without regard to case, and the first match in iteration order wins;
			// with no tableName or no match the result is null.
			if (obj instanceof XDataset && tableName != null && tableName.equalsIgnoreCase(((XDataset) obj).name))
				return (XDataset) obj;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object value) {
		this.value = value;
		if (table != null && value instanceof List) {
			TableModel model = (TableModel) table.getModel();
			// The model is cleared and refilled, so each List replaces all rows; values of other
			// types are stored but not shown.
			model.removeAll();
			for (Map<String, Object> row : (List<Map<String, Object>>) value)
				model.addRow(row);
		}
	}
}
