// Stand-in for Aspose.Words's com.aspose.words.RowCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RowCollection implements Iterable<Row> {
	private final List<Row> rows = new ArrayList<Row>();

	@Override
	public Iterator<Row> iterator() {
		return rows.iterator();
	}
}
