// Stand-in for Aspose.Words's com.aspose.words.Cell (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

public class Cell extends Node {
	private String text = "";

	public String getText() {
		return text;
	}
}
