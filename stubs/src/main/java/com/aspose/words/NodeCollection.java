// Stand-in for Aspose.Words's com.aspose.words.NodeCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class NodeCollection {
	private final List<Node> nodes = new ArrayList<Node>();

	public int getCount() {
		return nodes.size();
	}

	public Node get(int index) {
		return nodes.get(index);
	}
}
