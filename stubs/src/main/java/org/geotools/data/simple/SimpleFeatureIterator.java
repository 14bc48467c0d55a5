// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureIterator (GeoTools is not on Maven Central).
package org.geotools.data.simple;

import java.util.Iterator;

import org.opengis.feature.simple.SimpleFeature;

public class SimpleFeatureIterator {

	private final Iterator<SimpleFeature> iterator;

	public SimpleFeatureIterator(Iterator<SimpleFeature> iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public SimpleFeature next() {
		return iterator.next();
	}

	/**
	 * Does nothing in this stub, unlike GeoTools, where close releases the iterator's underlying
	 * resources.
	 */
	public void close() {
	}
}
