// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureSource (GeoTools is not on Maven Central).
package org.geotools.data.simple;

public interface SimpleFeatureSource {
}
