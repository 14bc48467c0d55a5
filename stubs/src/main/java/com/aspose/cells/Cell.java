// Stand-in for Aspose.Cells's com.aspose.cells.Cell (Aspose is not on Maven Central); hands on to POI.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;

public class Cell {
	private static final DataFormatter FORMATTER = new DataFormatter();
	private final org.apache.poi.ss.usermodel.Cell cell;
	private final FormulaEvaluator evaluator;

	Cell(org.apache.poi.ss.usermodel.Cell cell, FormulaEvaluator evaluator) {
		this.cell = cell;
		this.evaluator = evaluator;
	}

	/**
	 * The value as displayed (formatted as the cell's number format says).
	 */
	public String getDisplayStringValue() {
		return FORMATTER.formatCellValue(cell, evaluator);
	}

	public void setValue(String value) {
		cell.setCellValue(value);
	}
}
