// Stand-in for Aspose.Cells's com.aspose.cells.Worksheet (Aspose is not on Maven Central); hands on to POI.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

public class Worksheet {
	private final Cells cells;
	private final int index;

	Worksheet(Sheet sheet, int index) {
		this.cells = new Cells(sheet);
		this.index = index;
	}

	public Cells getCells() {
		return cells;
	}

	public int getIndex() {
		return index;
	}
}
