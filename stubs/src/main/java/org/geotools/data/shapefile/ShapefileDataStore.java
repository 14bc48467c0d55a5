// Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileDataStore (GeoTools is not on Maven Central):
// reads the geometries of a .shp file with JTS and the attributes of its .dbf file.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.opengis.feature.simple.SimpleFeature;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

public class ShapefileDataStore {

	private final File shpFile;
	private Charset stringCharset = Charset.forName("ISO-8859-1");
	private final GeometryFactory factory = new GeometryFactory();

	public ShapefileDataStore(URL url) throws IOException {
		try {
			this.shpFile = new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	// the stand-in reads each file whole and keeps none open
	public void dispose() {
	}

	public void setStringCharset(Charset charset) {
		this.stringCharset = charset;
	}

	public String[] getTypeNames() {
		String name = shpFile.getName();
		int dot = name.lastIndexOf('.');
		return new String[] { dot < 0 ? name : name.substring(0, dot) };
	}

	public SimpleFeatureSource getFeatureSource(String typeName) throws IOException {
		List<Geometry> geometries = readGeometries();
		List<Map<String, Object>> records = readAttributes(geometries.size());
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		for (int i = 0; i < geometries.size(); i++) {
			features.add(new SimpleFeature(geometries.get(i), records.get(i)));
		}
		return new SimpleFeatureStore(features);
	}

	private File sibling(String extension) {
		String path = shpFile.getPath();
		int dot = path.lastIndexOf('.');
		String base = dot < 0 ? path : path.substring(0, dot);
		File lower = new File(base + "." + extension);
		return lower.exists() ? lower : new File(base + "." + extension.toUpperCase());
	}

	private List<Geometry> readGeometries() throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
		List<Geometry> list = new ArrayList<Geometry>();
		int fileLength = buf.order(ByteOrder.BIG_ENDIAN).getInt(24) * 2;
		int pos = 100;
		while (pos + 8 <= fileLength && pos + 8 <= buf.capacity()) {
			buf.order(ByteOrder.BIG_ENDIAN);
			int contentLength = buf.getInt(pos + 4) * 2;
			buf.order(ByteOrder.LITTLE_ENDIAN);
			list.add(readShape(buf, pos + 8));
			pos += 8 + contentLength;
		}
		return list;
	}

	private Geometry readShape(ByteBuffer buf, int pos) {
		int type = buf.getInt(pos);
		switch (type % 10) {
		case 0:
			return null;
		case 1:
			return factory.createPoint(new Coordinate(buf.getDouble(pos + 4), buf.getDouble(pos + 12)));
		case 8: {
			int numPoints = buf.getInt(pos + 36);
			return factory.createMultiPoint(readPoints(buf, pos + 40, numPoints));
		}
		default: {
			int numParts = buf.getInt(pos + 36);
			int numPoints = buf.getInt(pos + 40);
			int pointsStart = pos + 44 + 4 * numParts;
			List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
			for (int i = 0; i < numParts; i++) {
				int from = buf.getInt(pos + 44 + 4 * i);
				int to = i + 1 < numParts ? buf.getInt(pos + 44 + 4 * (i + 1)) : numPoints;
				parts.add(readPoints(buf, pointsStart + 16 * from, to - from));
			}
			return type % 10 == 3 ? toLines(parts) : toPolygons(parts);
		}
		}
	}

	private Coordinate[] readPoints(ByteBuffer buf, int pos, int count) {
		Coordinate[] coords = new Coordinate[count];
		for (int i = 0; i < count; i++) {
			coords[i] = new Coordinate(buf.getDouble(pos + 16 * i), buf.getDouble(pos + 16 * i + 8));
		}
		return coords;
	}

	private Geometry toLines(List<Coordinate[]> parts) {
		LineString[] lines = new LineString[parts.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = factory.createLineString(parts.get(i));
		}
		return lines.length == 1 ? lines[0] : factory.createMultiLineString(lines);
	}

	// clockwise rings are shells, counter-clockwise rings are holes of the shell that holds them
	private Geometry toPolygons(List<Coordinate[]> parts) {
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
		List<LinearRing> looseHoles = new ArrayList<LinearRing>();
		for (Coordinate[] part : parts) {
			LinearRing ring = factory.createLinearRing(part);
			if (CGAlgorithms.isCCW(part)) {
				looseHoles.add(ring);
			} else {
				shells.add(ring);
				holes.add(new ArrayList<LinearRing>());
			}
		}
		for (LinearRing hole : looseHoles) {
			int owner = -1;
			for (int i = 0; i < shells.size() && owner < 0; i++) {
				if (factory.createPolygon(shells.get(i), null).contains(hole.getStartPoint())) {
					owner = i;
				}
			}
			if (owner < 0) {
				shells.add(hole);
				holes.add(new ArrayList<LinearRing>());
			} else {
				holes.get(owner).add(hole);
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++) {
			polygons[i] = factory.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
		}
		return polygons.length == 1 ? polygons[0] : factory.createMultiPolygon(polygons);
	}

	private List<Map<String, Object>> readAttributes(int count) throws IOException {
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		File dbf = sibling("dbf");
		if (!dbf.exists()) {
			for (int i = 0; i < count; i++) {
				records.add(new LinkedHashMap<String, Object>());
			}
			return records;
		}
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int recordCount = buf.getInt(4);
		int headerLength = buf.getShort(8) & 0xFFFF;
		int recordLength = buf.getShort(10) & 0xFFFF;
		List<String> names = new ArrayList<String>();
		List<Character> types = new ArrayList<Character>();
		List<Integer> lengths = new ArrayList<Integer>();
		List<Integer> decimals = new ArrayList<Integer>();
		for (int pos = 32; pos + 32 <= headerLength && buf.get(pos) != 0x0D; pos += 32) {
			byte[] name = new byte[11];
			buf.position(pos);
			buf.get(name);
			int end = 0;
			while (end < name.length && name[end] != 0) {
				end++;
			}
			names.add(new String(name, 0, end, stringCharset).trim());
			types.add((char) buf.get(pos + 11));
			lengths.add(buf.get(pos + 16) & 0xFF);
			decimals.add(buf.get(pos + 17) & 0xFF);
		}
		for (int r = 0; r < recordCount; r++) {
			int pos = headerLength + r * recordLength + 1;
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			for (int f = 0; f < names.size(); f++) {
				byte[] raw = new byte[lengths.get(f)];
				buf.position(pos);
				buf.get(raw);
				pos += raw.length;
				record.put(names.get(f), toValue(new String(raw, stringCharset).trim(), types.get(f), decimals.get(f)));
			}
			records.add(record);
		}
		return records;
	}

	private Object toValue(String text, char type, int decimalCount) {
		if (text.isEmpty() || text.startsWith("*")) {
			return type == 'C' ? text : null;
		}
		switch (type) {
		case 'N':
		case 'F':
			return decimalCount == 0 && text.indexOf('.') < 0 ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
		case 'L':
			return Boolean.valueOf("YyTt".indexOf(text.charAt(0)) >= 0);
		default:
			return text;
		}
	}
}
