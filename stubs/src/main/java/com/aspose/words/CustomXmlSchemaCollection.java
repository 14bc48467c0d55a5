// Stand-in for Aspose.Words's com.aspose.words.CustomXmlSchemaCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomXmlSchemaCollection implements Iterable<String> {
	private final List<String> schemas = new ArrayList<String>();

	public int getCount() {
		return schemas.size();
	}

	@Override
	public Iterator<String> iterator() {
		return schemas.iterator();
	}
}
