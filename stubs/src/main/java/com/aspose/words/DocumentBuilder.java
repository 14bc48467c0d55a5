// Stand-in for Aspose.Words's com.aspose.words.DocumentBuilder (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public class DocumentBuilder {

	public DocumentBuilder(Document doc) {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document building is not available in this build");
	}

	public boolean moveToMergeField(String fieldName) {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document building is not available in this build");
	}

	public void write(String text) {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document building is not available in this build");
	}

	public void insertImage(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document building is not available in this build");
	}

	public void insertImage(byte[] imageBytes) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document building is not available in this build");
	}

	public Font getFont() {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document building is not available in this build");
	}
}
