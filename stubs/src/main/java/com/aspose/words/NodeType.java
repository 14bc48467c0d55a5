// Stand-in for Aspose.Words's com.aspose.words.NodeType (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public final class NodeType {
	public static final int TABLE = 5;

	private NodeType() {
	}
}
