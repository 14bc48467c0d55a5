/*
 * Serves the map pages. Map marks, bookmarks and user drawings are stored through MapDao, and
 * canton trees are passed through the event system for filtering. Coordinate files are turned into
 * JTS polygons, and uploaded shapefiles are loaded into tbShpImport before the DAO coordinate
 * check runs. Features are exported as .shp/.shx/.dbf files written byte by byte. The export path
 * runs buildShapeFile, then writeShp (using shapeType, shapeRecord and shpHeader), then writeDbf.
 * The import helpers share readLines, toRing and the NUMBER pattern.
 */
package cn.com.quaralio.map;

import cn.com.quaralio.admin.gis.GisAdminManager;
import cn.com.quaralio.common.Canton;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.doc.DocManager;
import cn.com.quaralio.main.EventManager;
import cn.com.quaralio.main.EventType;
import cn.com.quaralio.map.bean.Bookmark;
import cn.com.quaralio.map.bean.MapEvent;
import cn.com.quaralio.map.bean.Mapmark;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 地图业务
 */
@Component
public class MapManager {

	/**
	 * Event name dispatched by getCantonZoneList; the annotation registers it as a MapEvent type.
	 */
	@EventType(event = MapEvent.class, name = "行政区域列表")
	public static final String EVENT_CANTON_ZONE_LIST = "map.cantonZoneList";

	/**
	 * Optional minus, digits, optional fraction: 500.5 and -3 match, but 1e5, +3 and .5 do not, so
	 * lines holding those are skipped by the importers.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	@Autowired
	private MapDao mapDao;
	@Autowired
	private GisAdminManager gisAdminManager;
	@Autowired
	private DocManager docManager;

	/**
	 * WKT转为SVG路径：以(oX,oY)为原点按scale缩放，Y轴向下，按地图级别简化
	 */
	public static String wktToSvg(Integer mapGrade, String wkt, double oX, double oY, double scale) throws ParseException {
		Geometry geom = new WKTReader().read(wkt);
		// Coarser maps simplify more: grade 1 uses 0.0006, grade 2 uses 0.0002 and any other grade
		// 0.0001, in the WKT's coordinate units.
		double tolerance = mapGrade == 1 ? 0.0006 : mapGrade == 2 ? 0.0002 : 0.0001;
		geom = TopologyPreservingSimplifier.simplify(geom, tolerance);
		StringBuilder path = new StringBuilder();
		// Each component of a multi-geometry is written as its own subpaths; a polygon adds its
		// shell and then each hole as separate closed subpaths.
		for (int i = 0; i < geom.getNumGeometries(); i++) {
			Geometry part = geom.getGeometryN(i);
			if (part instanceof Polygon) {
				Polygon polygon = (Polygon) part;
				appendSvgPath(path, polygon.getExteriorRing().getCoordinates(), oX, oY, scale, true);
				for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
					appendSvgPath(path, polygon.getInteriorRingN(j).getCoordinates(), oX, oY, scale, true);
				}
			} else {
				appendSvgPath(path, part.getCoordinates(), oX, oY, scale, false);
			}
		}
		return path.toString().trim();
	}

	/**
	 * Each point is shifted by the origin, scaled and rounded, with Y measured downward: origin
	 * (100, 50), scale 10 and point (101.23, 48.7) give M12,13.
	 */
	private static void appendSvgPath(StringBuilder path, Coordinate[] coords, double oX, double oY, double scale,
			boolean closed) {
		for (int i = 0; i < coords.length; i++) {
			path.append(i == 0 ? "M" : "L");
			path.append(Math.round((coords[i].x - oX) * scale)).append(',');
			path.append(Math.round((oY - coords[i].y) * scale));
		}
		if (closed) {
			path.append('Z');
		}
		path.append(' ');
	}

	/**
	 * 地图全局配置JSON
	 */
	public String getConfigJson(String configID) throws IOException {
		return (String) gisAdminManager.configToJson(configID).getData();
	}

	/**
	 * 用户在地图上的权限
	 */
	public Map<String, Object> getRight(int actDefID, int humanID, String configID) {
		List<Map<String, Object>> rights = mapDao.getRight(actDefID, humanID, configID);
		// Returns an empty map rather than null when there is no row; only the first row is used.
		return rights.isEmpty() ? new HashMap<String, Object>() : rights.get(0);
	}

	public int updateMapmark(Mapmark mapmark) {
		// A blank ID gets a fresh UUID before the DAO call; bookmarks below follow the same rule.
		if (org.apache.commons.lang.StringUtils.isBlank(mapmark.getMARKID())) {
			mapmark.setMARKID(StringUtils.makeUUID());
		}
		return mapDao.updateMapmark(mapmark);
	}

	public List<Map<String, Object>> getMapmarkList(int humanID) {
		return mapDao.getMapmarkList(humanID);
	}

	public int deleteMapmark(String markID) {
		return mapDao.update("DELETE FROM tbMapmark WHERE markID = ?", markID);
	}

	public Object updateBookmark(Bookmark bookmark) {
		if (org.apache.commons.lang.StringUtils.isBlank(bookmark.getBookmarkID())) {
			bookmark.setBookmarkID(StringUtils.makeUUID());
		}
		return mapDao.updateBookmark(bookmark);
	}

	public List<TreeNode> getBookmarkList(Integer humanID) {
		return mapDao.getBookmarkList(humanID);
	}

	public void deleteBookmark(String bookmarkID) {
		mapDao.update("DELETE FROM tbBookmark WHERE bookmarkID = ?", bookmarkID);
	}

	/**
	 * 行政区域树，经地图事件交给监听者（如按人员过滤）
	 */
	@SuppressWarnings("unchecked")
	public List<TreeNode> getCantonZoneList(String zoneID, String id, int humanID) {
		// The DAO result is put on the event first so listeners can filter or replace it; whatever
		// the event holds after dispatch is returned.
		MapEvent event = new MapEvent(this, EVENT_CANTON_ZONE_LIST, zoneID, id, humanID);
		event.setResult(mapDao.getCantonZoneList(zoneID, id));
		EventManager.dispatchEvent(event);
		return (List<TreeNode>) event.getResult();
	}

	public String getCantonZoneCordinates(String zoneID) {
		return mapDao.queryForObject("SELECT zoneData FROM tbCanton WHERE cantonID = ?", String.class, zoneID);
	}

	public String getSpatialZoneInfoByID(String zoneID) {
		return gisAdminManager.getSpatialZoneInfoByID(zoneID).getZoneData();
	}

	public Canton getCanton(Integer cantonID) {
		return mapDao.queryForObject("SELECT cantonID, cantonName, zoneData FROM tbCanton WHERE cantonID = ?",
				new BeanPropertyRowMapper<Canton>(Canton.class), cantonID);
	}

	public List<Canton> getCantonList(Integer cantonID) {
		return mapDao.query("SELECT cantonID, cantonName, zoneData FROM tbCanton WHERE parentID = ? ORDER BY cantonID",
				new BeanPropertyRowMapper<Canton>(Canton.class), cantonID);
	}

	public Map<String, Object> getRecLocateInfo(int recID) {
		return mapDao.getRecLocateInfo(recID);
	}

	/**
	 * 坐标系定位预览：坐标检查过程返回的各结果集
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getCoordinatePreviewData(int recID, String srid) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Only list-valued outputs of the check are merged, in the map's iteration order; scalar
		// outputs are dropped.
		for (Object value : mapDao.getCoordinateCheckInfo(recID, null, srid, null).values()) {
			if (value instanceof List) {
				rows.addAll((List<Map<String, Object>>) value);
			}
		}
		return rows;
	}

	public List<Map<String, Object>> getStatList(String widgetID, int humanID) {
		return mapDao.getStatList(widgetID);
	}

	public List<Map<String, Object>> getMisParams(String statID, int humanID) {
		return mapDao.getStatZones(Integer.parseInt(statID));
	}

	public Object getStatScritp(String statID) {
		return mapDao.queryForObject("SELECT statScript FROM tbMapStat WHERE statID = ?", String.class, statID);
	}

	public void getRenderPicture(OutputStream os, String statRenderID) {
		mapDao.getRenderPicture(os, statRenderID);
	}

	public List<TreeNode> getHumanList4Track(String start, String end, String humanIDs) {
		return mapDao.getHumanList4Track(start, end, humanIDs);
	}

	public List<Map<String, Object>> getHumanTrack(String humanIDs, String startTime, String endTime,
			String lastPointTime) {
		return mapDao.getHumanTrack(humanIDs, startTime, endTime, lastPointTime);
	}

	/**
	 * 刷新轨迹：每项为 人员ID,起点时间,终点时间
	 */
	public List<Map<String, Object>> refreshHumanTrack(String start, String[] infos) {
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		for (String info : infos) {
			// Each entry needs three comma parts: 12,t1,t2 passes human 12 with times t1 and t2.
			// Fewer parts throw ArrayIndexOutOfBoundsException.
			String[] parts = info.split(",");
			points.addAll(mapDao.refreshHumanTrack(Integer.valueOf(parts[0]), start, parts[1], parts[2]));
		}
		return points;
	}

	/**
	 * 记录的配置映射值：取记录基本信息中的指定字段
	 */
	public Map<String, Object> getParameterValues(int recID, String fields) {
		Map<String, Object> bizInfo = docManager.getBizInfo(recID);
		// LinkedHashMap keeps the requested field order; a field missing from the record maps to
		// null.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String field : fields.split(",")) {
			values.put(field, bizInfo.get(field));
		}
		return values;
	}

	/**
	 * 坐标替换：读取坐标文件(每行末两个数为一个坐标)生成面
	 */
	public Map<String, Object> substituteCordinates(CommonsMultipartFile file, Map<String, Object> configMap,
			String separator, boolean swapXY) {
		try {
			List<Coordinate> coords = new ArrayList<Coordinate>();
			for (String line : readLines(file)) {
				// With no separator, the trimmed line is split on runs of commas or whitespace; a
				// given separator is treated as a regular expression by String.split.
				String[] fields = org.apache.commons.lang.StringUtils.isBlank(separator) ? line.trim().split("[,\\s]+")
						: line.split(separator);
				// Only the last two fields count, so leading point numbers are allowed, and header
				// lines fail the number test. For 1,500.5,300.25 the coordinate is (500.5,
				// 300.25), or (300.25, 500.5) with swapXY.
				if (fields.length >= 2 && NUMBER.matcher(fields[fields.length - 1].trim()).matches()
						&& NUMBER.matcher(fields[fields.length - 2].trim()).matches()) {
					double a = Double.parseDouble(fields[fields.length - 2].trim());
					double b = Double.parseDouble(fields[fields.length - 1].trim());
					coords.add(swapXY ? new Coordinate(b, a) : new Coordinate(a, b));
				}
			}
			// Code 0 is set before the polygon is built; if toRing fails on no points or too few
			// points, the catch overwrites it with -1 and the message.
			configMap.put("code", 0);
			configMap.put("wkt", toPolygon(coords).toText());
		} catch (Exception e) {
			Log.error(e);
			configMap.put("code", -1);
			configMap.put("message", e.getMessage());
		}
		return configMap;
	}

	/**
	 * 导入国标格式坐标文件：[地块坐标]段中以@结尾的行开始一个地块，其后每行为 点号,圈号,X,Y
	 */
	public ResultInfo importGBCordinates(CommonsMultipartFile file, Map<String, Object> configMap) {
		ResultInfo result = new ResultInfo(-1);
		try {
			List<String> zones = new ArrayList<String>();
			List<List<Coordinate>> rings = null;
			String ringNo = null;
			for (String line : readLines(file)) {
				String[] fields = line.trim().split(",");
				// A line ending in @ flushes the previous parcel into zones and opens a new one;
				// points before the first @ are ignored because rings is still null.
				if (line.trim().endsWith("@")) {
					addGBZone(zones, rings);
					rings = new ArrayList<List<Coordinate>>();
					ringNo = null;
				} else if (rings != null && fields.length >= 4 && NUMBER.matcher(fields[2].trim()).matches()
						&& NUMBER.matcher(fields[3].trim()).matches()) {
					// A change of ring number (the raw second field) starts a new ring. The first
					// ring becomes the shell and later ones holes. Only the previous point is
					// compared, so ring numbers 1,2,1 give three rings.
					if (!fields[1].equals(ringNo)) {
						rings.add(new ArrayList<Coordinate>());
						ringNo = fields[1];
					}
					// 国标X为纵坐标，Y为横坐标
					rings.get(rings.size() - 1)
							.add(new Coordinate(Double.parseDouble(fields[3].trim()), Double.parseDouble(fields[2].trim())));
				}
			}
			// The last parcel has no following @ line, so it is flushed here.
			addGBZone(zones, rings);
			result.setCode(0);
			result.setData(zones);
		} catch (Exception e) {
			Log.error(e);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	private void addGBZone(List<String> zones, List<List<Coordinate>> rings) {
		if (rings == null || rings.isEmpty()) {
			return;
		}
		GeometryFactory factory = new GeometryFactory();
		// Ring 0 is the shell and every further ring is a hole, so the holes array is one shorter
		// than rings.
		LinearRing[] holes = new LinearRing[rings.size() - 1];
		for (int i = 1; i < rings.size(); i++) {
			holes[i - 1] = toRing(rings.get(i));
		}
		zones.add(factory.createPolygon(toRing(rings.get(0)), holes).toText());
	}

	/**
	 * 导入地图坐标文件(每行一个坐标)
	 */
	public ResultInfo importMapCoord(CommonsMultipartFile file) {
		// Reuses the free-form reader with comma/whitespace splitting and no axis swap, then
		// repackages its code, message and WKT.
		Map<String, Object> map = substituteCordinates(file, new HashMap<String, Object>(), null, false);
		return new ResultInfo(ValueUtils.getInt(map, "code"), ValueUtils.getString(map, "message"), map.get("wkt"));
	}

	private List<String> readLines(CommonsMultipartFile file) throws IOException {
		List<String> lines = new ArrayList<String>();
		// The whole upload is decoded as UTF-8 and kept in memory; the reader is closed in finally
		// even if reading fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private Polygon toPolygon(List<Coordinate> coords) {
		return new GeometryFactory().createPolygon(toRing(coords), null);
	}

	private LinearRing toRing(List<Coordinate> coords) {
		// Works on a copy so the caller's list is untouched. If the last point differs in X or Y
		// from the first, a copy of the first is appended to close the ring. An empty list throws
		// at get(0).
		List<Coordinate> ring = new ArrayList<Coordinate>(coords);
		if (!ring.get(0).equals2D(ring.get(ring.size() - 1))) {
			ring.add(new Coordinate(ring.get(0)));
		}
		return new GeometryFactory().createLinearRing(ring.toArray(new Coordinate[0]));
	}

	public ResultInfo executeAfterCoordinateToMap(int recID) {
		return mapDao.executeAfterCoordinateToMap(recID);
	}

	public ResultInfo coordinateToMapByProcedure(int recID) {
		return mapDao.coordinateToMapByProcedure(recID);
	}

	public ResultInfo executeAfterEditMap(int recID, int objectID, String optType, String layerName) {
		return mapDao.executeAfterEditMap(recID, objectID, optType, layerName);
	}

	/**
	 * 图形转shape：每项属性为一个要素，几何取自wkt(多项时按序取其子几何)；写出 .shp/.shx/.dbf
	 */
	public void buildShapeFile(List<Map<String, Object>> datas, String path, String wkt) throws IOException {
		Geometry geom;
		try {
			geom = new WKTReader().read(wkt);
		} catch (ParseException e) {
			throw new IOException(e);
		}
		List<Geometry> geoms = new ArrayList<Geometry>();
		for (int i = 0; i < datas.size(); i++) {
			// With one attribute row, the whole geometry is its feature; otherwise row i takes
			// component i, so there must be at least as many components as rows. Cloning keeps
			// normalize from altering the parsed geometry.
			Geometry g = (Geometry) (datas.size() == 1 ? geom : geom.getGeometryN(i)).clone();
			// JTS normalize turns shells clockwise and holes counter-clockwise, the ring
			// orientation shapefile readers expect.
			g.normalize();
			geoms.add(g);
		}
		File dir = new File(path);
		// Files are named after the directory: path /tmp/out gives /tmp/out/out.shp, .shx and
		// .dbf.
		String base = new File(dir, dir.getName()).getPath();
		writeShp(geoms, base);
		writeDbf(datas, base + ".dbf");
	}

	/**
	 * Maps the geometry or its first component to a shapefile shape type: 1 for a point, 3 for
	 * lines, 5 for polygons, and 8 otherwise, which shapeRecord writes without part indices.
	 */
	private static int shapeType(Geometry g) {
		if (g instanceof Point) {
			return 1;
		}
		if (g instanceof LineString || g.getGeometryN(0) instanceof LineString) {
			return 3;
		}
		if (g instanceof Polygon || g.getGeometryN(0) instanceof Polygon) {
			return 5;
		}
		return 8;
	}

	private void writeShp(List<Geometry> geoms, String base) throws IOException {
		// The first geometry fixes the type for the whole file; an empty list writes type 0.
		int type = geoms.isEmpty() ? 0 : shapeType(geoms.get(0));
		List<byte[]> records = new ArrayList<byte[]>();
		Geometry all = new GeometryFactory().buildGeometry(geoms);
		for (Geometry g : geoms) {
			records.add(shapeRecord(g, type));
		}
		// The file length is the 100-byte header plus, for each record, an 8-byte record header
		// and its content.
		int shpLength = 100;
		for (byte[] r : records) {
			shpLength += 8 + r.length;
		}
		ByteBuffer shp = shpHeader(shpLength, type, all);
		ByteBuffer shx = shpHeader(100 + 8 * records.size(), type, all);
		int offset = 100;
		for (int i = 0; i < records.size(); i++) {
			byte[] r = records.get(i);
			// shpHeader leaves the buffer little-endian, so it is switched back to big-endian for
			// the record number (starting at 1) and the content length in 16-bit words. The
			// content bytes are already little-endian.
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(r.length / 2).put(r);
			// Index entries hold offsets in 16-bit words: the first record sits at byte 100 (50);
			// after a 20-byte point record, the next sits at 128 (64).
			shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(r.length / 2);
			offset += 8 + r.length;
		}
		FileUtils.writeByteArrayToFile(new File(base + ".shp"), shp.array());
		FileUtils.writeByteArrayToFile(new File(base + ".shx"), shx.array());
	}

	private ByteBuffer shpHeader(int length, int type, Geometry all) {
		// The buffer is sized for the whole file, so the record writes that follow must fill
		// exactly length bytes.
		ByteBuffer buf = ByteBuffer.allocate(length);
		// The file code goes big-endian at byte 0; bytes 4 to 23 stay zero, and the length in
		// 16-bit words goes at byte 24.
		buf.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
		buf.putInt(length / 2);
		// From byte 28, little-endian: version, shape type, then the bounding box of all
		// geometries; records start at byte 100.
		buf.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
		com.vividsolutions.jts.geom.Envelope env = all.getEnvelopeInternal();
		buf.putDouble(env.getMinX()).putDouble(env.getMinY()).putDouble(env.getMaxX()).putDouble(env.getMaxY());
		buf.position(100);
		return buf;
	}

	private byte[] shapeRecord(Geometry g, int type) {
		// Flattens the geometry into parts: each polygon yields its shell and then its holes.
		// getNumPoints counts the same coordinates, so the point count matches the parts.
		List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
		for (int i = 0; i < g.getNumGeometries(); i++) {
			Geometry part = g.getGeometryN(i);
			if (part instanceof Polygon) {
				Polygon p = (Polygon) part;
				parts.add(p.getExteriorRing().getCoordinates());
				for (int j = 0; j < p.getNumInteriorRing(); j++) {
					parts.add(p.getInteriorRingN(j).getCoordinates());
				}
			} else {
				parts.add(part.getCoordinates());
			}
		}
		int numPoints = g.getNumPoints();
		ByteBuffer buf;
		if (type == 1) {
			buf = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(type).putDouble(g.getCoordinate().x).putDouble(g.getCoordinate().y);
			return buf.array();
		}
		com.vividsolutions.jts.geom.Envelope env = g.getEnvelopeInternal();
		boolean multiPoint = type == 8;
		// The size covers type, 32-byte box and point count (40 bytes), plus a part count and a
		// 4-byte start per part unless multipoint, plus 16 bytes per point. One 5-point ring takes
		// 40 + 4 + 4 + 80 = 128 bytes.
		buf = ByteBuffer.allocate(40 + (multiPoint ? 0 : 4 + 4 * parts.size()) + 16 * numPoints)
				.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(type).putDouble(env.getMinX()).putDouble(env.getMinY()).putDouble(env.getMaxX())
				.putDouble(env.getMaxY());
		if (!multiPoint) {
			buf.putInt(parts.size());
		}
		buf.putInt(numPoints);
		if (!multiPoint) {
			// Each part's start is the running point total: a 5-point shell and a 4-point hole
			// give starts 0 and 5.
			int start = 0;
			for (Coordinate[] part : parts) {
				buf.putInt(start);
				start += part.length;
			}
		}
		for (Coordinate[] part : parts) {
			for (Coordinate c : part) {
				buf.putDouble(c.x).putDouble(c.y);
			}
		}
		return buf.array();
	}

	private void writeDbf(List<Map<String, Object>> datas, String file) throws IOException {
		Charset charset = Charset.forName("UTF-8");
		// Columns are the union of keys over all rows in first-seen order, so rows lacking a key
		// still get that column.
		List<String> fields = new ArrayList<String>();
		for (Map<String, Object> data : datas) {
			for (String key : data.keySet()) {
				if (!fields.contains(key)) {
					fields.add(key);
				}
			}
		}
		// Every column is a 254-byte character field. The header holds a 32-byte block, 32 bytes
		// per column and a terminator; each record begins with one flag byte. Two columns and
		// three rows give 97 + 3 * 509 + 1 = 1625 bytes.
		int fieldLength = 254;
		int headerLength = 32 + 32 * fields.size() + 1;
		int recordLength = 1 + fieldLength * fields.size();
		ByteBuffer buf = ByteBuffer.allocate(headerLength + recordLength * datas.size() + 1)
				.order(ByteOrder.LITTLE_ENDIAN);
		Date now = new Date();
		// Date.getYear already counts years since 1900, and getMonth is zero-based, hence the +1.
		buf.put((byte) 3).put((byte) (now.getYear())).put((byte) (now.getMonth() + 1)).put((byte) now.getDate());
		buf.putInt(datas.size()).putShort((short) headerLength).putShort((short) recordLength);
		for (int i = 0; i < fields.size(); i++) {
			buf.position(32 + 32 * i);
			byte[] name = fields.get(i).getBytes(charset);
			// Names are cut to 10 bytes; the rest of each descriptor stays zero apart from the
			// type at offset 11 and the width at offset 16.
			buf.put(name, 0, Math.min(10, name.length));
			buf.position(32 + 32 * i + 11);
			buf.put((byte) 'C');
			buf.position(32 + 32 * i + 16);
			buf.put((byte) fieldLength);
		}
		buf.position(headerLength - 1);
		buf.put((byte) 0x0D);
		for (Map<String, Object> data : datas) {
			buf.put((byte) ' ');
			for (String field : fields) {
				byte[] value = new byte[fieldLength];
				java.util.Arrays.fill(value, (byte) ' ');
				// Missing values become empty text; each value is UTF-8 encoded, cut to 254 bytes
				// and padded with spaces.
				byte[] text = ValueUtils.getString(data, field, "").getBytes(charset);
				System.arraycopy(text, 0, value, 0, Math.min(fieldLength, text.length));
				buf.put(value);
			}
		}
		buf.put((byte) 0x1A);
		FileUtils.writeByteArrayToFile(new File(file), buf.array());
	}

	/**
	 * 地图树
	 */
	public List<TreeNode> getMapTree(int humanID) {
		return gisAdminManager.getMaps4Schema();
	}

	/**
	 * 上传的shape(临时目录uuid下)导入记录的图形：写入导入表，再由坐标检查过程校验
	 */
	public ResultInfo shpToMapHandler(int recID, int actDefID, int fieldID, String tableName, String uuid,
			Integer srcSrid, String bizMapUUID, String cadLayers) {
		ResultInfo result = new ResultInfo(-1);
		try {
			// Reads only .shp files directly inside the temp folder named by uuid; a missing
			// folder makes listFiles throw, giving code -1.
			File dir = new File(System.getProperty("java.io.tmpdir"), uuid);
			ShapefileDataStoreFactory factory = new ShapefileDataStoreFactory();
			for (File f : FileUtils.listFiles(dir, new String[] { "shp" }, false)) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("url", f.toURI().toURL());
				ShapefileDataStore store = factory.createNewDataStore(params);
				try {
					for (String typeName : store.getTypeNames()) {
						// With cadLayers set, only exactly listed type names are read: wrapping
						// both sides in commas lets roads,parcels accept parcels but not park.
						if (org.apache.commons.lang.StringUtils.isNotBlank(cadLayers)
								&& !("," + cadLayers + ",").contains("," + typeName + ",")) {
							continue;
						}
						SimpleFeatureSource source = store.getFeatureSource(typeName);
						SimpleFeatureIterator iterator = ((SimpleFeatureStore) source).getFeatures().features();
						try {
							while (iterator.hasNext()) {
								Geometry geom = (Geometry) iterator.next().getDefaultGeometry();
								// Each feature's default geometry is stored as WKT under the
								// upload uuid, which is later passed to the check.
								mapDao.update("INSERT INTO tbShpImport (pUUID, recID, fieldID, tableName, wkt) VALUES (?, ?, ?, ?, ?)",
										uuid, recID, fieldID, tableName, geom.toText());
							}
						} finally {
							iterator.close();
						}
					}
				} finally {
					store.dispose();
				}
			}
			// Runs only after every file is loaded; a null srcSrid is passed as the text null.
			Map<String, Object> check = mapDao.getCoordinateCheckInfo(recID, uuid, String.valueOf(srcSrid), bizMapUUID);
			result.setCode(0);
			result.setData(check);
		} catch (Exception e) {
			Log.error(e);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * 按视图查询扩展属性
	 */
	public Map<String, Object> getIQueryExtProp(String listFields, String queryField, String queryValue,
			String viewName) {
		// Column, view and field names are joined into the SQL as given, and only the value is
		// bound; returns the first row or an empty map.
		List<Map<String, Object>> rows = mapDao.queryForList(
				"SELECT " + listFields + " FROM " + viewName + " WHERE " + queryField + " = ?", queryValue);
		return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
	}

	/**
	 * 用户绘制的图形
	 */
	public Map<String, Object> getDrawGraphicList(int humanID) {
		return ServletUtils.makeGrid(mapDao.queryForList(
				"SELECT uuid, graphicName, graphic, createDate FROM tbDrawGraphic WHERE humanID = ? ORDER BY createDate",
				humanID));
	}

	/**
	 * 保存绘制的图形：updateType为update时按uuid更新，否则新增
	 */
	public ResultInfo saveDrawGraphics(String updateType, int humanID, List<Map<String, Object>> drawList) {
		List<String> uuids = new ArrayList<String>();
		for (Map<String, Object> draw : drawList) {
			String uuid = ValueUtils.getString(draw, "uuid");
			String graphic = StringUtils.serializeToJson(draw);
			// In update mode, the uuid comes from each item and only its graphic JSON is replaced;
			// otherwise each item is inserted under a new UUID with its name. The uuids are
			// returned in input order.
			if ("update".equals(updateType)) {
				mapDao.update("UPDATE tbDrawGraphic SET graphic = ? WHERE uuid = ?", graphic, uuid);
			} else {
				uuid = StringUtils.makeUUID();
				mapDao.update(
						"INSERT INTO tbDrawGraphic (uuid, humanID, graphicName, graphic, createDate) VALUES (?, ?, ?, ?, ?)",
						uuid, humanID, ValueUtils.getString(draw, "name"), graphic, new Date());
			}
			uuids.add(uuid);
		}
		return new ResultInfo(0, "", uuids);
	}

	public ResultInfo delDrawGraphics(String uids) {
		for (String uuid : uids.split(",")) {
			mapDao.update("DELETE FROM tbDrawGraphic WHERE uuid = ?", uuid);
		}
		return new ResultInfo(0);
	}

	public ResultInfo saveDrawGraphicName(String uuid, String drawGraphicName) {
		mapDao.update("UPDATE tbDrawGraphic SET graphicName = ? WHERE uuid = ?", drawGraphicName, uuid);
		return new ResultInfo(0);
	}
}
