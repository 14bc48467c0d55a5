// Stand-in for Aspose.Cells's com.aspose.cells.WorksheetCollection (Aspose is not on Maven Central); hands on to POI.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorksheetCollection implements Iterable<Worksheet> {
	private final List<Worksheet> sheets = new ArrayList<Worksheet>();

	WorksheetCollection(org.apache.poi.ss.usermodel.Workbook workbook) {
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			sheets.add(new Worksheet(workbook.getSheetAt(i), i));
		}
	}

	public Worksheet get(int index) {
		return sheets.get(index);
	}

	@Override
	public Iterator<Worksheet> iterator() {
		return sheets.iterator();
	}
}
