// Stand-in for Aspose.Words's com.aspose.words.Row (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public class Row extends Node {
	private final CellCollection cells = new CellCollection();

	public CellCollection getCells() {
		return cells;
	}
}
