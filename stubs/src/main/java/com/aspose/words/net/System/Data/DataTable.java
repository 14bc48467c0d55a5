// Stand-in for Aspose.Words's com.aspose.words.net.System.Data.DataTable (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words.net.System.Data;

import javax.sql.rowset.CachedRowSet;

public class DataTable {
	private final CachedRowSet rows;
	private final String tableName;

	public DataTable(CachedRowSet rows, String tableName) {
		this.rows = rows;
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
