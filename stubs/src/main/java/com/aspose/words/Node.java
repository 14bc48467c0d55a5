// Stand-in for Aspose.Words's com.aspose.words.Node (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public abstract class Node {

	public void remove() {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document nodes is not available in this build");
	}
}
