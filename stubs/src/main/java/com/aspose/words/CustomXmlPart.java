// Stand-in for Aspose.Words's com.aspose.words.CustomXmlPart (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public class CustomXmlPart {
	private final CustomXmlSchemaCollection schemas = new CustomXmlSchemaCollection();
	private byte[] data;

	public CustomXmlSchemaCollection getSchemas() {
		return schemas;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
