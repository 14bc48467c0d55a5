// Stand-in for Aspose.Words's com.aspose.words.CustomXmlPartCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomXmlPartCollection implements Iterable<CustomXmlPart> {
	private final List<CustomXmlPart> parts = new ArrayList<CustomXmlPart>();

	public int getCount() {
		return parts.size();
	}

	public CustomXmlPart get(int index) {
		return parts.get(index);
	}

	@Override
	public Iterator<CustomXmlPart> iterator() {
		return parts.iterator();
	}
}
