// Stand-in for OpenGIS's org.opengis.feature.simple.SimpleFeature (GeoTools is not on Maven Central):
// one shapefile record, its JTS geometry and its attribute values by field name.
package org.opengis.feature.simple;

import java.util.Map;

public class SimpleFeature {

	private final Object defaultGeometry;
	private final Map<String, Object> attributes;

	public SimpleFeature(Object defaultGeometry, Map<String, Object> attributes) {
		this.defaultGeometry = defaultGeometry;
		this.attributes = attributes;
	}

	public Object getDefaultGeometry() {
		return defaultGeometry;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
