// Stand-in for Aspose.PDF's com.aspose.pdf.License (Aspose is not on Maven Central).
// No licence is available to this build: setLicense refuses, as the licence check does without a licence.
package com.aspose.pdf;

import java.io.InputStream;

public class License {

	public void setLicense(InputStream stream) throws Exception {
		throw new IllegalStateException("Aspose.PDF licence stand-in: no licence is available");
	}
}
