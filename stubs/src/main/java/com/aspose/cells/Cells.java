// Stand-in for Aspose.Cells's com.aspose.cells.Cells (Aspose is not on Maven Central); hands on to POI.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Cells {
	private final Sheet sheet;
	private final FormulaEvaluator evaluator;

	Cells(Sheet sheet) {
		this.sheet = sheet;
		this.evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
	}

	/**
	 * The cell at the row and column (0-based); created when it does not exist.
	 */
	public Cell get(int row, int column) {
		Row r = sheet.getRow(row);
		if (r == null) {
			r = sheet.createRow(row);
		}
		org.apache.poi.ss.usermodel.Cell c = r.getCell(column);
		if (c == null) {
			c = r.createCell(column);
		}
		return new Cell(c, evaluator);
	}

	/**
	 * Index (0-based) of the last row holding a cell with data, -1 when there is none.
	 */
	public int getMaxDataRow() {
		for (int i = sheet.getLastRowNum(); i >= 0; i--) {
			Row r = sheet.getRow(i);
			if (r != null && lastDataColumn(r) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index (0-based) of the last column holding a cell with data, -1 when there is none.
	 */
	public int getMaxDataColumn() {
		int max = -1;
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			Row r = sheet.getRow(i);
			if (r != null) {
				max = Math.max(max, lastDataColumn(r));
			}
		}
		return max;
	}

	private static int lastDataColumn(Row r) {
		for (int j = r.getLastCellNum() - 1; j >= 0; j--) {
			org.apache.poi.ss.usermodel.Cell c = r.getCell(j);
			if (c != null && c.getCellTypeEnum() != org.apache.poi.ss.usermodel.CellType.BLANK) {
				return j;
			}
		}
		return -1;
	}
}
