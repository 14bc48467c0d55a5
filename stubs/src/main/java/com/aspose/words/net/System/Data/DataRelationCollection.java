// Stand-in for Aspose.Words's com.aspose.words.net.System.Data.DataRelationCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words.net.System.Data;

import java.util.ArrayList;
import java.util.List;

public class DataRelationCollection {
	private final List<DataRelation> relations = new ArrayList<DataRelation>();

	public void add(DataRelation relation) {
		relations.add(relation);
	}
}
