// Stand-in for Aspose.Imaging's com.aspose.imaging.imageoptions.PngOptions (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.imaging.imageoptions;

public class PngOptions {
}
