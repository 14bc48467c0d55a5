// Stand-in for Aspose.Words's com.aspose.words.MailMerge (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import com.aspose.words.net.System.Data.DataSet;

public class MailMerge {

	public void setFieldMergingCallback(IFieldMergingCallback callback) {
		throw new UnsupportedOperationException("Aspose.Words stand-in: mail merge is not available in this build");
	}

	public void execute(String[] fieldNames, Object[] values) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: mail merge is not available in this build");
	}

	public void executeWithRegions(DataSet dataSet) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: mail merge is not available in this build");
	}

	public MailMergeRegionInfo getRegionsHierarchy() throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: mail merge is not available in this build");
	}
}
