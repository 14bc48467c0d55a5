// Stand-in for Aspose.Cells's com.aspose.cells.License (Aspose is not on Maven Central).
// No licence is available to this build: setLicense refuses, as the licence check does without a licence.
package com.aspose.cells;

import java.io.InputStream;

public class License {

	public void setLicense(InputStream stream) throws Exception {
		throw new IllegalStateException("Aspose.Cells licence stand-in: no licence is available");
	}
}
