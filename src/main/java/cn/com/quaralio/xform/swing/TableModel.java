/*
 * Swing table model that keeps rows as maps from field name to value and shows columns in the
 * order of the given field names with the matching titles.
 */
package cn.com.quaralio.xform.swing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * 表格数据：每行为字段名到值的映射
 */
public class TableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final String[] fieldNames;
	/**
	 * Indexed like fieldNames; it must be at least as long, or getColumnName fails for the extra
	 * columns.
	 */
	private final String[] titles;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	public TableModel(String[] fieldNames, String[] titles) {
		this.fieldNames = fieldNames;
		this.titles = titles;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return fieldNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return titles[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row without that field shows null in the cell.
		return rows.get(rowIndex).get(fieldNames[columnIndex]);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is editable; edits are written straight into the row's map by setValueAt.
		return true;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		rows.get(rowIndex).put(fieldNames[columnIndex], value);
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public String[] getColumnNames() {
		// A copy, so callers cannot reorder the model's columns.
		return fieldNames.clone();
	}

	public String getFieldName(int column) {
		return fieldNames[column];
	}

	public Map<String, Object> getRowData(int row) {
		// The row's own map, so changes made through it skip the table events fired by setValueAt.
		return rows.get(row);
	}

	public void addRow(Map<String, Object> row) {
		rows.add(row);
		// The new row is always last, so only that index is reported as inserted.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public void removeRow(int row) {
		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public void removeAll() {
		rows.clear();
		fireTableDataChanged();
	}
}
