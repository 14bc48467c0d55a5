// Stand-in for Aspose.Words's com.aspose.words.FieldMergingArgs (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public class FieldMergingArgs {
	private Document document;
	private String fieldName;
	private Object fieldValue;

	public Document getDocument() {
		return document;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getFieldValue() {
		return fieldValue;
	}
}
