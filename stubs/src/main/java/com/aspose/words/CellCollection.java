// Stand-in for Aspose.Words's com.aspose.words.CellCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class CellCollection {
	private final List<Cell> cells = new ArrayList<Cell>();

	public Cell get(int index) {
		return cells.get(index);
	}
}
