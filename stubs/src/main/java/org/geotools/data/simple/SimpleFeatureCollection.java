// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureCollection (GeoTools is not on Maven Central).
package org.geotools.data.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

public class SimpleFeatureCollection {

	private final List<SimpleFeature> features;

	public SimpleFeatureCollection(List<SimpleFeature> features) {
		this.features = features;
	}

	public SimpleFeatureIterator features() {
		return new SimpleFeatureIterator(features.iterator());
	}
}
