// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureStore (GeoTools is not on Maven Central):
// the features read from one shapefile.
package org.geotools.data.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

public class SimpleFeatureStore implements SimpleFeatureSource {

	private final List<SimpleFeature> features;

	public SimpleFeatureStore(List<SimpleFeature> features) {
		this.features = features;
	}

	public SimpleFeatureCollection getFeatures() {
		return new SimpleFeatureCollection(features);
	}
}
