// Stand-in for Aspose.Slides's com.aspose.slides.Presentation (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.slides;

public class Presentation {

	public Presentation(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Slides stand-in: loading a presentation is not available in this build");
	}

	public void save(String fileName, int saveFormat) throws Exception {
		throw new UnsupportedOperationException("Aspose.Slides stand-in: saving a presentation is not available in this build");
	}
}
