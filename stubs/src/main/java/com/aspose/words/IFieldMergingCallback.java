// Stand-in for Aspose.Words's com.aspose.words.IFieldMergingCallback (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public interface IFieldMergingCallback {

	void fieldMerging(FieldMergingArgs args) throws Exception;

	void imageFieldMerging(ImageFieldMergingArgs args) throws Exception;
}
