// Stand-in for Aspose.Cells's com.aspose.cells.Workbook (Aspose is not on Maven Central).
// Hands on to Apache POI: the workbook is read with WorkbookFactory (xls or xlsx) and saved in its own format.
package com.aspose.cells;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Workbook {
	private final org.apache.poi.ss.usermodel.Workbook workbook;
	private final WorksheetCollection worksheets;

	public Workbook(String fileName) throws Exception {
		try (InputStream in = new FileInputStream(fileName)) {
			this.workbook = WorkbookFactory.create(in);
		}
		this.worksheets = new WorksheetCollection(workbook);
	}

	public Workbook(InputStream stream) throws Exception {
		this.workbook = WorkbookFactory.create(stream);
		this.worksheets = new WorksheetCollection(workbook);
	}

	public WorksheetCollection getWorksheets() {
		return worksheets;
	}

	/**
	 * Saves in the workbook's own format (xls or xlsx); POI does not convert to other formats.
	 */
	public void save(String fileName) throws Exception {
		String name = new File(fileName).getName().toLowerCase();
		String own = workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx";
		if (!name.endsWith(own) && !(own.equals(".xlsx") && name.endsWith(".xlsm"))) {
			throw new UnsupportedOperationException("Aspose.Cells stand-in: saving as " + name + " is not available, only " + own);
		}
		try (OutputStream out = new FileOutputStream(fileName)) {
			workbook.write(out);
		}
	}
}
