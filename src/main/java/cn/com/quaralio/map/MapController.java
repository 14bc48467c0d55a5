/*
 * Spring MVC controller for the map module's HTTP endpoints. Most handlers read request
 * parameters, add the logged-on human ID from ServletUtils where needed, and hand off to
 * MapManager, returning JSON through @ResponseBody or writing the response directly. A few do
 * their own work: a relay to GIS hosts approved by GisAdminManager, parsing of uploaded WKT and
 * shapefiles with GeoTools and JTS, shapefile export with zipping or CAD conversion, an external
 * command-line print job, and chart JSON cached on disk. Every literal text (content types,
 * attribute keys, view names, path parts) is read from the static strings table, which is filled
 * once at class load. Many handlers catch exceptions, log them and return a default, such as code
 * -1 or an empty list.
 */
package cn.com.quaralio.map;

import cn.com.quaralio.admin.AdminManager;
import cn.com.quaralio.admin.gis.GisAdminManager;
import cn.com.quaralio.common.Canton;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.map.bean.Bookmark;
import cn.com.quaralio.map.bean.Mapmark;
import cn.com.quaralio.report.ReportManager;
import cn.com.quaralio.util.CommandLineUtils;
import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.JasperExportUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;
import cn.com.quaralio.util.ZipUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.opengis.feature.simple.SimpleFeature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 地图热点
 */

@Controller
public class MapController {

	/**
	 * Lookup table of every literal the controller uses, read by fixed index; each index must
	 * match the slot decodeBlock fills, in the order of its two calls.
	 */
	private static final String[] strings;

	// 解密字符串常量
	static {
		// 93 slots; the two blocks together must fill exactly this many, or later reads hit null
		// or go out of bounds.
		String[] decoded = new String[93];
		int count = decodeBlock(decoded, 0, "", 4, 122);
		// The second block starts at the count returned by the first, so its entries follow on in
		// consecutive slots.
		decodeBlock(decoded, count, "", 7, 60);
		// This block must run before MAP_CHART_TEMPLATE reads index 67, which is why it sits above
		// that field; Java runs static initializers in textual order.
		strings = decoded;
	}

	@Autowired
	private MapManager mapManager;
	@Autowired
	private ReportManager reportManager;
	@Autowired
	private AdminManager adminManager;
	@Autowired
	private GisAdminManager gisAdminManager;
	
	@Autowired
	private Config config;
	
	private static final String MAP_CHART_TEMPLATE = strings[67];
	/**
	 * Shared Jackson mapper used to parse the JSON request parameters in exportToShape and
	 * saveDrawGraphics.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * 解密一段字符串块，每段长度由块内前一个字符给出
	 */
	private static int decodeBlock(String[] target, int count, String blob, int firstLength, int key) {
		// Seven-entry mask cycled by position within each chunk; j % 7 restarts at 0 for every new
		// chunk.
		int[] table = {51, 43, 13, 88, 21, 71, 20};
		int length = firstLength;
		int index = -1;
		while (true) {
			index++;
			// Chunk layout: the first chunk is firstLength chars from position 0, then the char
			// just after each chunk gives the next chunk's length. With firstLength 4, the chunk
			// is blob[0..4), charAt(4) gives L, index++ skips it, and the next chunk is
			// blob[5..5+L).
			char[] chars = blob.substring(index, index + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each char is XORed with key combined with the mask entry for its position, so
				// the same source char gives different results at different positions.
				chars[j] = (char) (chars[j] ^ (key ^ table[j % 7]));
			}
			target[count++] = new String(chars).intern();
			index += length;
			// Stops once the read position reaches the end of the blob, and returns the next free
			// slot so a later call can append.
			if (index >= blob.length()) {
				return count;
			}
			length = blob.charAt(index);
		}
	}

	/***
	 * 地图全局配置JSON
	 */
	@RequestMapping("/map/getConfigJson.htm")
	public void getConfigJson(String configID, HttpServletResponse response)
			throws IOException {
		response.setContentType(strings[78]);
		
		// Writes the whole config JSON built by MapManager; closing the writer ends the response.
		response.getWriter().write(mapManager.getConfigJson(configID));
		response.getWriter().close();
	}

	
	/**
	 * 项目脚本
	 */
	@RequestMapping("/map/getScript.htm")
	public void getScript(String configID, HttpServletResponse response)
			throws IOException {
		response.setContentType(strings[31]);
		
		String script = adminManager.getScript(configID, strings[38]);
		// A null script leaves an empty body; otherwise every match of the table's regex is
		// removed before writing.
		if (script != null)
			response.getWriter().write(script.replaceAll(strings[35], ""));

		response.getWriter().close();
	}
	
	/***
	 * 获取用户权限
	 * @param actDefID
	 * @param request
	 * @return Map<String,Object>
	 */
	@ResponseBody
	@RequestMapping("/map/getRights.htm")
	public Map<String,Object> getRights(@RequestParam(defaultValue="0",required=false) int actDefID,String configID,
			HttpServletRequest request) throws IOException {
		// actDefID falls back to 0 when absent; the human ID always comes from the session, never
		// from the request.
		int humanID = ServletUtils.getLogonHumanID(request);
		return mapManager.getRight(actDefID,humanID,configID);
	}

	/**
	 * 图例代理处理
	 */
	@RequestMapping("/map/proxy.htm")
	public void proxy(HttpServletRequest request, HttpServletResponse response){
		try {
			HttpURLConnection server;
			// The whole raw query string is taken as the target URL, not a named parameter.
			String url = request.getQueryString();
			
			// Targets with this prefix are dispatched inside the servlet container rather than
			// fetched over HTTP.
			if (url.startsWith(strings[47])) {
				RequestDispatcher dispatcher = request.getRequestDispatcher(url);
				dispatcher.forward(request, response);
				return;
			}
			
			URL target = new URL(url);
			// Only hosts accepted by isGisHost are contacted; any other host gets 403 before a
			// connection is opened.
			if (!gisAdminManager.isGisHost(target)) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			server = (HttpURLConnection) target.openConnection();
			server.setDoOutput(true);
			// Connect timeout of 600 * 1000 ms, that is ten minutes.
			server.setConnectTimeout(600 * 1000);
			server.setRequestMethod(request.getMethod());
			
			// Copies every incoming header unchanged to the outgoing request; the next statement
			// then overrides one of them to empty.
			Enumeration<String> headers = request.getHeaderNames();
			while (headers.hasMoreElements()) {
				String header = headers.nextElement();
				server.setRequestProperty(header, request.getHeader(header));
			}

			server.setRequestProperty(strings[1], "");
			// The request body is streamed upstream only when a positive Content-Length was sent;
			// otherwise the method is switched to the table entry.
			if (request.getContentLength() > 0) {
				server.setDoInput(true);
				InputStream ips = request.getInputStream();
				OutputStream ops = server.getOutputStream();
				byte[] buf = new byte[5000];
				int cont;
				// The copy loop ends when read returns -1 (end of stream), and also on a
				// zero-length read.
				while ((cont = ips.read(buf, 0, 5000)) > 0) {
					ops.write(buf, 0, cont);
				}
			} else {
				server.setRequestMethod(strings[89]);
			}

			OutputStream ops = response.getOutputStream();
			// Content type, encoding and length are copied from the upstream reply before its body
			// is streamed back.
			response.setContentType(server.getContentType());
			response.setHeader(strings[2], server.getContentEncoding());

			response.setHeader(strings[36], String.valueOf(server.getContentLength()));

			InputStream ips = server.getInputStream();
			byte[] buf = new byte[5000];
			int cont;
			while ((cont = ips.read(buf, 0, 5000)) > 0) {
				ops.write(buf, 0, cont);
			}
			server.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the relay, including a malformed URL, ends as status 500.
			response.setStatus(500);
		}
	}

	/**
	 * 添加地图标注
	 * 添加标注
	 */
	@RequestMapping("/map/updateMapmark.htm")
	@ResponseBody
	public ResultInfo addMapmark(Mapmark mapmark,
			HttpServletRequest request){
		int code;
		ResultInfo result = new ResultInfo(-1);
		try {
			code=mapManager.updateMapmark(mapmark);
			// Success is reported only when updateMapmark returns exactly 1; the data is the mark
			// ID read from the bean after the update. Any other result keeps code -1.
			if(code==1){
				result.setCode(code);
				result.setData(mapmark.getMARKID());
			}
		} catch (Exception e) {
			Log.error(e);
		}
		return result;
	}
	
	/**
	 * 获取标注信息
	 */
	@RequestMapping("/map/getMapmarkList.htm")
	@ResponseBody
	public List<Map<String, Object>> getMapmarkList(HttpServletRequest request,int humanID){
		List<Map<String, Object>> mapmarkList = new ArrayList<Map<String, Object>>();
		try {
			// humanID comes from the request parameter, not the session; on failure an empty list
			// is returned.
			mapmarkList = mapManager.getMapmarkList(humanID);
		} catch (Exception e) {
			Log.error(e);
		}
		return mapmarkList;
	}
	
	@RequestMapping("/map/deleteMapmark.htm")
	@ResponseBody
	public ResultInfo deleteMapmark(@RequestParam String markID){
		ResultInfo result = new ResultInfo(-1);
		try {
			int code=mapManager.deleteMapmark(markID);
			// The code is whatever deleteMapmark returns; it stays -1 only if an exception is
			// thrown.
			result.setCode(code);
		} catch (Exception e) {
			Log.error(e);
		}
		return result;
	}

	@ResponseBody
	@RequestMapping("/map/updateBookmark.htm")
	public ResultInfo addBookmark(Bookmark bookmark,HttpServletRequest request){
		ResultInfo result = new ResultInfo(-1);
		try{
			int logonHumanID = ServletUtils.getLogonHumanID(request);
			// Any human ID sent by the client is overwritten with the session's ID before saving.
			bookmark.setHumanID(logonHumanID);
			Object uu = mapManager.updateBookmark(bookmark);
			result.setData(uu);
			// Success here is code 0, unlike addMapmark, where success is 1.
			result.setCode(0);
		}catch(Exception e){
			Log.error(e);
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("/map/getBookmarkList.htm")
	public List<TreeNode> getBookmarkList(HttpServletRequest request){
		List<TreeNode> list = new ArrayList<TreeNode>();
		try{
			Integer logonHumanID = ServletUtils.getLogonHumanID(request);
			list = mapManager.getBookmarkList(logonHumanID);
		}catch(Exception e){
			Log.error(e);
		}
		return list;
	}
	
	@ResponseBody
	@RequestMapping("/map/deleteBookmark.htm")
	public ResultInfo deleteBookmark(@RequestParam String bookmarkID){
		ResultInfo result = new ResultInfo(-1);
		try{
			mapManager.deleteBookmark(bookmarkID);
			// Code 0 means only that deleteBookmark threw nothing.
			result.setCode(0);
		}catch(Exception e){
			Log.error(e);
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("/map/getCantonZoneList.htm")
	public List<TreeNode> getCantonZoneList(@RequestParam String zoneID, String id, HttpServletRequest request){
		// Read outside the try block, so a failure here propagates instead of returning an empty
		// list.
		int logonHumanID = ServletUtils.getLogonHumanID(request);
		List<TreeNode> jsonList = new ArrayList<TreeNode>();
		try{
			jsonList = mapManager.getCantonZoneList(zoneID, id, logonHumanID);
		}catch(Exception e){
			Log.error(e);
		}
		return jsonList;
	}
	
	@ResponseBody
	@RequestMapping("/map/getCantonZoneCordinates.htm")
	public String getCantonZoneCordinates(@RequestParam String zoneID){
		String zoneStr = "";
		try{
			zoneStr = mapManager.getCantonZoneCordinates(zoneID);
		}catch(Exception e){
			Log.error(e);
		}
		return zoneStr;
	}
	
	@ResponseBody
	@RequestMapping("/map/getSpatialZoneInfoByID.htm")
	public String getSpatialZoneInfoByID(@RequestParam String zoneID){
		String zoneStr = "";
		try{
			zoneStr = mapManager.getSpatialZoneInfoByID(zoneID);
		}catch(Exception e){
			Log.error(e);
		}
		return zoneStr;
	}


	/**
	 * 定位到某个要素，返回位置坐标信息
	 * @param recId
	 */
	@ResponseBody
	@RequestMapping("/map/getRecLocateInfo.htm")
	public Map<String,Object> getRecLocateInfo(int recId) {
		return mapManager.getRecLocateInfo(recId);
			
	}
	
	/**
	 * 获取坐标系定位预览操作数据
	 * @param recID
	 * @param srid
	 */
	@ResponseBody
	@RequestMapping("/map/getCoordinatePreviewData.htm")
	public List<Map<String,Object>> getCoordinatePreviewData(int recID,String srid){
		return mapManager.getCoordinatePreviewData(recID, srid);
	}

	
	@RequestMapping("/map/stat.htm")
	public String getStatList(String widgetID,ModelMap modelMap,HttpServletRequest request) {
		List<Map<String,Object>> statList = null;
		String jsonStatData = strings[54];
		Object statValue = null;
		
		try {
			statList = mapManager.getStatList(widgetID,ServletUtils.getLogonHumanID(request));
		} catch (Exception e) {
			Log.error(strings[29],e);
			// On failure the list becomes empty so the model steps below still run.
			statList = new ArrayList<Map<String,Object>>();
		}
		
		if(!statList.isEmpty()){
			// Only the first row feeds the page model. Removing the key at strings[7] changes that
			// map inside statList, so the JSON built below no longer contains it.
			Map<String,Object> map = statList.get(0);
			statValue = map.get(strings[79]);
			modelMap.addAttribute(strings[7], map.remove(strings[7]));
			modelMap.addAllAttributes(map);
		}
		
		// Any value that is not an ArrayList, including other List types, is replaced with an
		// empty list.
		if(statValue==null ||!(statValue instanceof ArrayList)){
			statValue = new ArrayList<Map<String,Object>>();
		}
		
		try {
			jsonStatData = StringUtils.serializeToJson(statList);
			modelMap.addAttribute(strings[53], jsonStatData);
		} catch (Exception e) {
			// If serialization fails, the same default JSON text used at the start is stored
			// instead.
			modelMap.addAttribute(strings[53], strings[54]);
			Log.error(strings[21],e);
		}
		modelMap.addAttribute(strings[18], statList);
		// Flag set to 1 when more than one stat row was returned, otherwise 0.
		modelMap.addAttribute(strings[71], statList.size() > 1 ? 1 : 0);
		modelMap.addAttribute(strings[79], statValue);
		
		return strings[77];
	}

	@RequestMapping("/map/getmisparams.htm")
	public String getMisParamsHandler(String statID,ModelMap modelMap,HttpServletRequest request) {
		List<Map<String,Object>> statList;
		try {
			statList = mapManager.getMisParams(statID,ServletUtils.getLogonHumanID(request));
		} catch (Exception e) {
			// An error attribute is added only on failure; the fixed attributes below are set in
			// both cases.
			modelMap.put(strings[23], strings[13]);
			statList = new ArrayList<Map<String,Object>>();
			Log.error(e);
		}
		
		modelMap.put(strings[79], statList);
		modelMap.put(strings[91], 1);
		modelMap.put(strings[17], strings[58]);
		modelMap.put(strings[92], 1);
		
		return strings[40];
	}
	
	@ResponseBody
	@RequestMapping("/map/getstatscript.htm")
	public Object getStatScript(String statID) {
		Object statScritp;
		try {
			statScritp = mapManager.getStatScritp(statID);
		} catch (Exception e) {
			Log.error(e);
			// Returns an empty string instead of an error when the lookup fails.
			statScritp = "";
		}
		
		return statScritp;
	}

	@ResponseBody
	@RequestMapping("/map/getUUID.htm")
	public String getUUID(){
		return StringUtils.makeUUID();
	}
	
	@RequestMapping("/map/getRenderPicture.htm")
	public void getRenderPicture(@RequestParam String statRenderID,HttpServletResponse response){
		OutputStream sos = null;
		// reset clears any buffered output and headers before the image content type is set.
		response.reset();
		try {
			response.setContentType(strings[34]);
			sos = response.getOutputStream();
			// MapManager writes the picture straight into the servlet stream; the finally block
			// closes it even after a failure.
			mapManager.getRenderPicture(sos,statRenderID);
			sos.flush();
		} catch (Exception e) {
			Log.error(e);
		}finally{
			try {
				if(sos!=null){
					sos.close();
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}
	
	@ResponseBody
	@RequestMapping("/map/getHumanList4Track.htm")
	public List<TreeNode> getHumanList4Track(String start,String end,String humanIDs){
		// When both start and end equal the table entry, the query is skipped and an empty list
		// returned.
		if(strings[74].equals(start)&&strings[74].equals(end)){
			return new ArrayList<TreeNode>();
		}else{
			return mapManager.getHumanList4Track(start, end, humanIDs);
		}
		
	}

	@ResponseBody
	@RequestMapping("/map/getHumanTrack.htm")
	public List<Map<String,Object>> getHumanTrack(@RequestParam String humanIDs,String startTime,String endTime,String lastPointTime){
		return mapManager.getHumanTrack(humanIDs,startTime,endTime,lastPointTime);
	}
	
	@ResponseBody
	@RequestMapping("/map/refreshHumanTrack.htm")
	public List<Map<String,Object>> refreshHumanTrack(@RequestParam String start,@RequestParam String infos){
		String[] infoArr = infos.split("");
		return mapManager.refreshHumanTrack(start, infoArr);
	}

	
	/**
	 * 获取报表FOP
	 */
	@RequestMapping("/map/print.htm")
	public void print(int reportID,HttpServletResponse response,HttpServletRequest request) throws Exception{
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		
		// Every request parameter is passed through as a report parameter; the report is built
		// with 0 as its second argument and sent as a PDF with a fixed file name.
		parameterMap.putAll(ServletUtils.getParameters(request, true));
		JasperPrint jasperPrint = reportManager.getJasperPrint(reportID, 0, parameterMap);
		String fileName = strings[4];
		JasperExportUtils.exportPdf(jasperPrint, request, response, strings[51], fileName, false);
	}

	@ResponseBody
	@RequestMapping("/map/arcpyPrint.htm")
	public ResultInfo arcpyPrint(HttpServletResponse response, HttpServletRequest request) throws Exception{
		String dpi = request.getParameter(strings[73]).toLowerCase();
		// dpi must consist only of letters, digits, underscores or dots after lowercasing; it is
		// used unescaped in the output file name and the command arguments.
		if (!dpi.matches("[\\w.]+")) {
			throw new IllegalArgumentException(dpi);
		}
		// A fresh UUID keeps each print's output file name distinct inside the shared temp
		// directory.
		String outUUID = StringUtils.makeUUID();
		
		String outFile = outUUID + "" + dpi;
		String outPath = FileUtils.getTempDirectoryPath() + ""+outFile;
		
		// Arguments are positional, so adding or reordering an entry shifts every argument after
		// it. Request values are escaped with CommandLineUtils; config paths and dpi are added as
		// they stand.
		List<String> param = new ArrayList<String>();
		param.add(config.getProperty(strings[62])+strings[49]);//arcpy目录
		param.add(config.getBasePath()+strings[59]);
		param.add(""+CommandLineUtils.escapeArgument(request.getParameter(strings[15]))+"");//数据
		//配置文件
		param.add(strings[76]);
		param.add(strings[76]);// 打印范围
		param.add(strings[76]); //打印比列
		//打印json
		param.add(""+CommandLineUtils.escapeArgument(request.getParameter(strings[66]))+"");
		
		param.add(""+config.getBasePath()+strings[6]);//叶子模板路径
		param.add(""+CommandLineUtils.escapeArgument(request.getParameter(strings[46]))+"");// 模板名
		param.add(""+dpi+"");// 比列
		param.add(""+outPath+"");// 输出
		
		// The command's result is not checked; the response always carries code 0 and the bare
		// output file name, not the full path.
		CommandLineUtils.execute(param);
		
		ResultInfo result = new ResultInfo(0,"",outFile);
		
		return result;
	}

	
	@RequestMapping("/map/saveToFile.htm")
	public void saveToFile(String content,HttpServletResponse response,HttpServletRequest request) throws Exception{
		response.setContentType(strings[69]);
		// Download name is a prefix, the current time in the table's date pattern, and a suffix,
		// encoded for the header.
		String fileName = ServletUtils.encodeFileName(strings[28]+new SimpleDateFormat(strings[83]).format(new Date())+strings[82]);
		response.setHeader(strings[80], strings[30]+fileName);
		
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			// The posted content is written back unchanged as the file body.
			writer.write(content);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(writer!=null){
				writer.flush();
				writer.close();
			}
		}
	}
	
	
	
	/**
	 * 获取配置映射值
	 */
	@ResponseBody
	@RequestMapping("/map/getParameterValues.htm")
	public Map<String,Object> getParameterValues(int recID,String fields,HttpServletResponse response,HttpServletRequest request) throws Exception{
		Map<String,Object> map = mapManager.getParameterValues(recID,fields);
		return map;
	}
	

	private CommonsMultipartFile getSingleUploadFile(HttpServletRequest request){
		// The cast fails for a non-multipart request.
		MultipartHttpServletRequest fileRequest = (MultipartHttpServletRequest) request;
		// Four field names are tried in order, and the first file of the first non-empty list is
		// used; if none has a file, get(0) or the null list throws.
		List<MultipartFile> fileList = fileRequest.getFiles(strings[11]);
		if(fileList == null || fileList.isEmpty())fileList = fileRequest.getFiles(strings[65]);
		if(fileList == null || fileList.isEmpty())fileList = fileRequest.getFiles(strings[24]);
		if(fileList == null || fileList.isEmpty())fileList = fileRequest.getFiles(strings[8]);
		
		return (CommonsMultipartFile) fileList.get(0);
	}
	

	/**
	 * 坐标替换
	 */
	@RequestMapping("/map/importCordinates.htm")
	public void substituteCordinates(HttpServletRequest multipartRequest,HttpServletResponse response){
		CommonsMultipartFile cmFile = getSingleUploadFile(multipartRequest);
		
		Map<String, Object> configMap = new HashMap<String,Object>();
		// The config map holds one key mapped to null and is passed to MapManager as it is.
		configMap.put(strings[10], null);
		
		Map<String,Object> jsonMap = mapManager.substituteCordinates(cmFile,configMap,"",true);
		ServletUtils.writeJsonToResponse(response, jsonMap);
	}
	
	
	@RequestMapping("/map/importGBCordinates.htm")
	public void importGBCordinates(HttpServletRequest multipartRequest,HttpServletResponse response){
		CommonsMultipartFile cmFile = getSingleUploadFile(multipartRequest);
		
		Map<String, Object> configMap = new HashMap<String,Object>();
		configMap.put(strings[10], null);
		
		ResultInfo result = mapManager.importGBCordinates(cmFile, configMap);
		ServletUtils.writeJsonToResponse(response, result);
	}
	/**
	 * 导入地理数据用于创建面
	 */
	@RequestMapping("/map/importWktFile.htm")
	public void importWktFile(HttpServletRequest multipartRequest,HttpServletResponse response){
		CommonsMultipartFile cmFile = getSingleUploadFile(multipartRequest);
		InputStream ips = null;
		StringBuilder zoneSb = new StringBuilder();
		List<String> zoneList = new ArrayList<String>();
		try {
			ips = cmFile.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ips));
			String line;
			while((line=reader.readLine()) !=null){
				// Lines are joined with no separator, so line breaks are dropped before the text
				// is split.
				zoneSb.append(line);
			}
			Collections.addAll(zoneList, zoneSb.toString().split(""));
		} catch (Exception e) {
			Log.error(e);
		}finally{
			try {
				if(ips != null)ips.close();
			} catch (IOException e) {
				Log.error(e);
			}
			
		}
		
		// The list is written even after a read error, holding whatever was collected.
		ServletUtils.writeJsonToResponse(response, zoneList);
	}
	
	
	@RequestMapping("/map/importShpFile.htm")
	public void importShpFile(HttpServletRequest multipartRequest,HttpServletResponse response){
		CommonsMultipartFile cmFile = getSingleUploadFile(multipartRequest);
		
		String type = strings[64];
		List<String> zoneList = new ArrayList<String>();
		// A per-request directory under a system-property path, named by UUID, holds CAD
		// conversion output; the finally block deletes it in every case.
		String tempPath = System.getProperty(strings[25]) + '/' + StringUtils.makeUUID();
		File tempDir = new File(tempPath);
		if(!tempDir.exists())tempDir.mkdirs();
		
		try {
			File tempShp = new File(System.getProperty(strings[25]) + "" +cmFile.getOriginalFilename());
			cmFile.transferTo(tempShp);
			List<File> shps =  new ArrayList<File>();
			
				// A file with the table's extension is converted by ConvertUtils.cadToShp into
				// tempDir, and every file there with the listed extension is read; any other
				// upload is opened directly as a shapefile.
				if(type.equalsIgnoreCase(FilenameUtils.getExtension(cmFile.getOriginalFilename()))){
				
				String cadToShp = config.getProperty(strings[62]);
				int ret = ConvertUtils.cadToShp(config.getBasePath(),cadToShp, tempShp.getAbsolutePath(), tempPath);
				@SuppressWarnings("unchecked")
				Collection<File> files = FileUtils.listFiles(tempDir, new String[]{strings[68]}, false);
				if(ret == 0){
					shps.addAll(files);
				}else{
					// A non-zero conversion result throws; the catch below logs it, and the
					// response is the still-empty list.
					throw new RuntimeException(strings[14]);
				}
			}else{
				shps.add(tempShp);
			}
			
			ShapefileDataStoreFactory dsFactory = new ShapefileDataStoreFactory();
			
			for (File f : shps) {
				Map<String,Serializable> params = new HashMap<String,Serializable>();
				params.put(strings[48], f.toURI().toURL());
				params.put(strings[19], Boolean.TRUE);
				ShapefileDataStore ds = dsFactory.createNewDataStore(params);
				boolean isCad = f.getAbsolutePath().endsWith(strings[45]);
                // The string charset is chosen from the file path's suffix, so converted CAD
                // output and plain shapefiles decode attributes differently.
                ds.setStringCharset(Charset.forName(isCad?strings[84]:strings[27]));

				for (String typeName : ds.getTypeNames()) {
	                SimpleFeatureSource source = ds.getFeatureSource(typeName);
	                
	                // Only writable feature sources are read; others are logged and skipped.
	                if(source instanceof SimpleFeatureStore){
	                	SimpleFeatureCollection collecton = ((SimpleFeatureStore) source).getFeatures();
	                	SimpleFeatureIterator iterator = collecton.features();
	                	
	                	while(iterator.hasNext()){
	                		SimpleFeature next = iterator.next();
	                		
	                		Geometry geom = (Geometry)next.getDefaultGeometry();
	                		if(isCad){
	                    		// CAD features get a prefix and one attribute's value ahead of
	                    		// their WKT; shapefile features contribute bare WKT.
	                    		zoneList.add(strings[5]+next.getAttribute(strings[0])+""+geom.toText());
	                    	}else{
	                    		zoneList.add(geom.toText());
	                    	}
	                	}
	                	iterator.close();
	                }else{
	                	Log.error(typeName + strings[20]);
	                }
				}
				// dispose releases the data store's file handles before the directory is deleted.
				ds.dispose();
			}
			
		} catch (Exception e) {
			Log.error(e);
		}finally{
			FileUtils.deleteQuietly(tempDir);
		}
		
		ServletUtils.writeJsonToResponse(response, zoneList);
	}
	
	@RequestMapping("/map/errorInfoExport.htm")
	public void errorInfoExport(String recID,String errorInfo,HttpServletResponse response){

		try {
			String fileName = strings[88]+recID+strings[82];
			response.setHeader(strings[80], strings[30]+ServletUtils.encodeFileName(fileName));
			
			OutputStream os = response.getOutputStream();
			
			StringBuilder errorVal = new StringBuilder();
			// errorInfo is split on the table's regex and each piece is followed by the table's
			// separator, so one line ending is used throughout the file.
			String[] lineArr = errorInfo.split(strings[43]);
			for (String string : lineArr) {
				errorVal.append(string).append(strings[44]);
			}
			// IOUtils.write(String, OutputStream) encodes with the platform default charset.
			IOUtils.write(errorVal.toString(), os);
			os.flush();
			
		} catch (Exception e) {
			Log.error(e);
		}
	}
	
	@ResponseBody
	@RequestMapping("/map/executeAfterCoordinateToMap.htm")
	public ResultInfo executeAfterCoordinateToMap(int recID){
		return mapManager.executeAfterCoordinateToMap(recID);
	}
	
	@RequestMapping("/map/coordinateToMapByProcedure.htm")
	public String coordinateToMapByProcudure(int recID,String configID,Model model){
		ResultInfo result = mapManager.coordinateToMapByProcedure(recID);
		// The error message is added to the model only for code -1; the returned view name is
		// built from recID and configID in either case.
		if(result.getCode()==-1){
			model.addAttribute(strings[42], result.getMessage());
		}
		
		return strings[52]+recID+strings[12]+configID+strings[86];
	}
	
	/**
	 * 图形转shape
	 * @param datas
	 * @throws IOException
	 */
	@RequestMapping("/map/exportToShape.htm")
	public void exportToShape(String datas,String wkt,String type,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// The export directory is named by a prefix plus the current time in the table's pattern;
		// mkdir creates only the last level, so its parent must exist.
		String uuid = strings[55]+new SimpleDateFormat(strings[57]).format(new Date());
		String path = System.getProperty(strings[25])+'/'+ uuid;
		@SuppressWarnings("unchecked")
		List<Map<String,Object>> param = mapper.readValue(datas, List.class);
		
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdir();
		}

		// MapManager writes the shapefile set from the parsed rows and the WKT into this
		// directory.
		mapManager.buildShapeFile(param, path, wkt);
		
		String sl = path + strings[72];
		String oft = path + strings[87];
		// For the table's CAD type the shapefile is converted and sent only when the conversion
		// returns 0; otherwise nothing is written, and the method returns either way.
		if(strings[70].equals(type)){
			String s = this.config.getProperty(strings[62]);
			String cfg = config.getBasePath();
			int j = ConvertUtils.shpToCad(cfg,s, sl, oft);
			if(j==0){
				ServletUtils.writeFileToResponse(response,oft);
			}
			return;
		}
		String zp = path+strings[32];
		// Any other type zips the whole directory and streams the archive.
		ZipUtils.getInstance().zipDir(path, zp, true);

		ServletUtils.writeFileToResponse(response, zp);
	}

	@ResponseBody
	@RequestMapping("/map/getMapTree.htm")
	public List<TreeNode> getMapTree(HttpServletRequest request){
		int humanID = ServletUtils.getLogonHumanID(request);
		return mapManager.getMapTree(humanID);
	}
	
	@ResponseBody
	@RequestMapping("/map/shpToMap.htm")
	public ResultInfo shpToMap(int recID,int actDefID,int fieldID,String tableName,String uuid,Integer src_srid,String bizMapUUID,String cadLayers) {
		// src_srid is an Integer and can be null when the parameter is absent; MapManager receives
		// it as is.
		return mapManager.shpToMapHandler(recID, actDefID, fieldID,tableName, uuid, src_srid, bizMapUUID, cadLayers);
	}
	

	@ResponseBody
	@RequestMapping("/map/getIQueryExtProp.htm")
	public Map<String,Object> getIQueryExtProp(String listFields,String queryField,String queryValue,String viewName){
		return mapManager.getIQueryExtProp(listFields, queryField, queryValue, viewName);
	}
	
	@ResponseBody
	@RequestMapping("/map/getDrawGraphicList.htm")
	public Map<String,Object> getDrawGraphicList(HttpServletRequest request){
		int humanId = ServletUtils.getLogonHumanID(request);
		
		return mapManager.getDrawGraphicList(humanId);
	}
	
	
	@ResponseBody
	@RequestMapping("/map/saveDrawGraphics.htm")
	public ResultInfo saveDrawGraphics(HttpServletRequest request,String updateType,String graphics){
		ResultInfo result = new ResultInfo(-1);
		try {
			int humanId = ServletUtils.getLogonHumanID(request);
			// graphics must be a JSON array of objects; a parse failure is caught and leaves code
			// -1.
			List<Map<String,Object>> drawList = mapper.readValue(graphics, new TypeReference<List<Map<String,Object>>>(){});
			result = mapManager.saveDrawGraphics(updateType,humanId, drawList);
			
		} catch (Exception e) {
			Log.error(e);
		}
		
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping("/map/delDrawGraphics.htm")
	public ResultInfo delDrawGraphics(String uids){
		return mapManager.delDrawGraphics(uids);
	}

	
	@ResponseBody
	@RequestMapping("/map/saveDrawGraphicName.htm")
	public ResultInfo saveDrawGraphicName(String uuid,String drawGraphicName){
		return mapManager.saveDrawGraphicName(uuid, drawGraphicName);
	}
	

	/**
	 * 导入地图坐标文件
	 * @param request
	 */
	@ResponseBody
	@RequestMapping(value = "/map/importMapCoord.htm",produces = "text/plain;charset=UTF-8")
	public void importMapCoord(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ResultInfo resultInfo = new ResultInfo();
		
		CommonsMultipartFile cmFile = getSingleUploadFile(request);
		
		// An empty upload is answered with code -1 and the table's message, without calling
		// MapManager.
		if (cmFile.isEmpty()) {
			resultInfo.setCode(-1);
			resultInfo.setMessage(strings[50]);
			ServletUtils.writeJsonToResponse(response, resultInfo);
			return;
		}
		
		//cmap 导入
		if(cmFile.getContentType().equals(strings[3])){
			resultInfo = mapManager.importMapCoord(cmFile);
			ServletUtils.writeJsonToResponse(response, resultInfo);
		}else{
			importShpFile(request, response);//shape 导入
		}
	}
	

	@ResponseBody
	@RequestMapping("/map/executeAfterEditMap.htm")
	public ResultInfo executeAfterEditMap(int recID,int objectID,String optType,String layerName){
		return mapManager.executeAfterEditMap(recID, objectID, optType, layerName);
	}
	

	@RequestMapping("/map/getMapChartJson.htm")
	public void getMapChartJson(Integer mapGrade,Integer cantonID,HttpServletResponse response) throws Exception{
		// Generated chart files are cached under the base path, one per cantonID; a cached file is
		// served as it is and never rebuilt here, so later canton changes show up only once that
		// file is removed.
		String basePath = this.config.getBasePath()+strings[60];
		File genFile = new File(basePath+cantonID+strings[56]);
		
		if(genFile.exists()){
			ServletUtils.writeFileToResponse(response, genFile.getAbsolutePath());
			return;
		}
		
		List<Canton> cList = this.mapManager.getCantonList(cantonID);
		Canton canton = this.mapManager.getCanton(cantonID);
		String wkt = canton.getZoneData();
		// The parent canton's envelope sets the drawing frame: the origin is its top-left corner
		// (minX, maxY).
		Envelope env = (new WKTReader().read(wkt)).getEnvelopeInternal();
		int defW = 1000,defH = 1000;
		double oX = env.getMinX(),oY=env.getMaxY();
		// Scale fits the longer side into 1000 units; for example, a width of 0.5 and height of
		// 0.25 give 1000 / 0.5 = 2000. The int divided by a double gives a double.
		double scale = defW/Math.max(env.getHeight(), env.getWidth());
		StringBuffer pathStr = new StringBuffer("");
		
		for (Canton  ce : cList) {
			pathStr.append(ce.getCantonID());
			pathStr.append(strings[61]+ce.getCantonName()+strings[22]);
			pathStr.append(strings[16]+ce.getCantonName()+strings[22]);
			// Each child canton adds its ID, its name twice and its outline converted by
			// MapManager.wktToSvg with the shared origin and scale.
			pathStr.append(strings[41]+MapManager.wktToSvg(mapGrade,ce.getZoneData(),oX,oY,scale)+strings[26]);
		}
		if(pathStr.length() > 0){
			// Drops the last character appended by the loop; an empty list leaves the buffer
			// unchanged.
			pathStr.setLength(pathStr.length()-1);
		}
		pathStr.append("");
		
		Map<String,Object> dataMap = new HashMap<String,Object>();
		dataMap.put(strings[85], canton.getCantonID());
		dataMap.put(strings[37], defW);
		dataMap.put(strings[63], defH);
		dataMap.put(strings[39], pathStr.toString());
		// The template at MAP_CHART_TEMPLATE is filled with the canton ID, size and path data,
		// then cached to disk and sent.
		String content = ExpressionUtils.eval(MAP_CHART_TEMPLATE, dataMap);
		
		FileUtils.writeStringToFile(genFile, content,strings[27]);
		ServletUtils.writeStringToResponse(response, content);
	}

	
	/**
	 * 获取简化后的行政区数据列表
	 */
	@ResponseBody
	@RequestMapping("/map/getCantonInfoList.htm")
	public List<Map<String,Object>> getCantonInfoList(int cantonID,int mapGrade) throws ParseException{
		List<Canton> cantonlist = mapManager.getCantonList(cantonID);
		
		List<Map<String,Object>> retList = new ArrayList<Map<String,Object>>();
		
		// Simplification tolerance in coordinate units: 0.0006 for grade 1, 0.0002 for grade 2,
		// and 0.0001 for any other grade.
		float pp = (float) (mapGrade ==1 ? 0.0006 : mapGrade==2 ? 0.0002:0.0001);
		
		for (Canton c : cantonlist) {
			Map<String,Object> map = new HashMap<String,Object>();
			
			// A parse failure on any canton throws ParseException and aborts the whole list.
			Geometry geom = new WKTReader().read(ValueUtils.getString(c.getZoneData()));
			
			TopologyPreservingSimplifier simplifier = new TopologyPreservingSimplifier(geom);
			simplifier.setDistanceTolerance(pp);
			// TopologyPreservingSimplifier reduces vertices without creating self-intersections.
			Geometry resultGeometry = simplifier.getResultGeometry();
			String wktString = new WKTWriter().write(resultGeometry);
			
			map.put(strings[75], c.getCantonID());
			map.put(strings[81], c.getCantonName());
			map.put(strings[33], wktString);
			
			// The centroid is taken from the unsimplified geometry, so it does not move with the
			// tolerance.
			Point centroid = geom.getCentroid();
			
			map.put(strings[9], centroid.getX());
			map.put(strings[90], centroid.getY());
			
			retList.add(map);
		}
		
		return retList;
	}
	
}
