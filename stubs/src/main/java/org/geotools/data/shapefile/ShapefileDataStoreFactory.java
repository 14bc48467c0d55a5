// Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileDataStoreFactory (GeoTools is not on Maven Central):
// opens the shapefile whose URL is among the parameters.
package org.geotools.data.shapefile;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

public class ShapefileDataStoreFactory {

	public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) throws IOException {
		for (Serializable value : params.values()) {
			if (value instanceof URL) {
				return new ShapefileDataStore((URL) value);
			}
		}
		throw new IOException("no shapefile URL among the parameters");
	}
}
