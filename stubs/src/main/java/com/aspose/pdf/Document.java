// Stand-in for Aspose.PDF's com.aspose.pdf.Document (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.pdf;

public class Document {

	public Document(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.PDF stand-in: loading a PDF document is not available in this build");
	}

	public void save(String fileName, int saveFormat) throws Exception {
		throw new UnsupportedOperationException("Aspose.PDF stand-in: saving a PDF document is not available in this build");
	}
}
