// Stand-in for Aspose.Words's com.aspose.words.Font (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public class Font {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
