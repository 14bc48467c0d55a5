// Stand-in for Aspose.Imaging's com.aspose.imaging.fileformats.metafile.WmfMetafileImage (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.imaging.fileformats.metafile;

import com.aspose.imaging.imageoptions.PngOptions;

import java.io.File;
import java.io.FileNotFoundException;

public class WmfMetafileImage {

	public WmfMetafileImage(String fileName) throws FileNotFoundException {
		if (!new File(fileName).isFile()) {
			throw new FileNotFoundException(fileName);
		}
		throw new UnsupportedOperationException("Aspose.Imaging stand-in: reading a WMF image is not available in this build");
	}

	public void save(String fileName, PngOptions options) {
		throw new UnsupportedOperationException("Aspose.Imaging stand-in: saving an image is not available in this build");
	}
}
