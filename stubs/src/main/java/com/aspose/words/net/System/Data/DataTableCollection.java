// Stand-in for Aspose.Words's com.aspose.words.net.System.Data.DataTableCollection (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words.net.System.Data;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataTableCollection {
	private final Map<String, DataTable> tables = new LinkedHashMap<String, DataTable>();

	public void add(DataTable table) {
		tables.put(table.getTableName(), table);
	}

	public DataTable get(String name) {
		return tables.get(name);
	}
}
