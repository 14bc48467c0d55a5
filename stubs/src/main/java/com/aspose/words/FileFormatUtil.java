// Stand-in for Aspose.Words's com.aspose.words.FileFormatUtil (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.io.InputStream;

public final class FileFormatUtil {

	private FileFormatUtil() {
	}

	public static FileFormatInfo detectFileFormat(InputStream stream) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: file format detection is not available in this build");
	}
}
