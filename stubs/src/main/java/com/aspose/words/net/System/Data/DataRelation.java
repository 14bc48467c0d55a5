// Stand-in for Aspose.Words's com.aspose.words.net.System.Data.DataRelation (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words.net.System.Data;

public class DataRelation {
	private final String relationName;
	private final DataTable parentTable;
	private final DataTable childTable;
	private final String[] parentColumnNames;
	private final String[] childColumnNames;

	public DataRelation(String relationName, DataTable parentTable, DataTable childTable, String[] parentColumnNames,
			String[] childColumnNames) {
		this.relationName = relationName;
		this.parentTable = parentTable;
		this.childTable = childTable;
		this.parentColumnNames = parentColumnNames;
		this.childColumnNames = childColumnNames;
	}
}
