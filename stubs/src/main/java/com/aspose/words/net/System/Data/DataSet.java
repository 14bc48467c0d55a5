// Stand-in for Aspose.Words's com.aspose.words.net.System.Data.DataSet (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words.net.System.Data;

public class DataSet {
	private final DataTableCollection tables = new DataTableCollection();
	private final DataRelationCollection relations = new DataRelationCollection();

	public DataTableCollection getTables() {
		return tables;
	}

	public DataRelationCollection getRelations() {
		return relations;
	}
}
