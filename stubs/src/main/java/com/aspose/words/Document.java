// Stand-in for Aspose.Words's com.aspose.words.Document (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.io.InputStream;
import java.io.OutputStream;

public class Document {

	public Document(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: loading a document is not available in this build");
	}

	public Document(InputStream stream) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: loading a document is not available in this build");
	}

	public void save(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: saving a document is not available in this build");
	}

	public void save(String fileName, int saveFormat) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: saving a document is not available in this build");
	}

	public void save(OutputStream stream, int saveFormat) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: saving a document is not available in this build");
	}

	public void protect(int type) {
		throw new UnsupportedOperationException("Aspose.Words stand-in: protecting a document is not available in this build");
	}

	public CustomXmlPartCollection getCustomXmlParts() {
		throw new UnsupportedOperationException("Aspose.Words stand-in: custom XML parts is not available in this build");
	}

	public NodeCollection getChildNodes(int nodeType, boolean isDeep) {
		throw new UnsupportedOperationException("Aspose.Words stand-in: document nodes is not available in this build");
	}

	public MailMerge getMailMerge() {
		throw new UnsupportedOperationException("Aspose.Words stand-in: mail merge is not available in this build");
	}
}
