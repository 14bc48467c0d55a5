/*
 * Spring MVC controller under /admin/dataview/ for the admin screens that define a data view. It
 * loads a view and its field-type list into a page model, accepts the view's SQL and filter text,
 * and reads, lists and updates list and query field settings. Most handlers delegate to
 * DataviewManager and wrap the outcome in a ResultInfo, setting a failure code and message when
 * the call throws. SQL and filter text arrive Base64-encoded twice and are decoded before use.
 * Request keys, model names and view names are taken by index from the strings table, which the
 * static initializer fills when the class loads.
 */
package cn.com.quaralio.dataview;

import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.dataview.bean.ListField;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/admin/dataview/")
public class DataviewDefController {
	@Autowired
	private DataviewManager dataviewManager;
	
	@Autowired
	private DataviewDao dao;
	
	@RequestMapping("/view.htm")
	public String defIndexHandler(Integer viewID, ModelMap model) throws Exception{
		Dataview dataview = dataviewManager.loadDataview(viewID);
		
		// Both keys and both values of this query map come from the table, and the DAO select uses
		// the map to pick the field-type rows.
		Map<String, String> query = new HashMap<String, String>();
		query.put(strings[2], strings[9]);
		query.put(strings[14], strings[15]);
		List<KeyValue> fieldTypeList = dao.select(strings[21], query, KeyValue.class);
		
		// The view and the field-type list both reach the page as JSON strings, not as objects.
		model.addAttribute(strings[20], StringUtils.serializeToJson(dataview));
		model.addAttribute(strings[1], StringUtils.serializeToJson(fieldTypeList)); 
		
		return strings[12];
	}
	
	@ResponseBody
	@RequestMapping("/createview.htm")
	public ResultInfo createViewHandler(String sql){
		// There is no try here, so an exception from decoding or creation propagates to Spring
		// instead of becoming a ResultInfo.
		dataviewManager.createView(StringUtils.decodeBase64Twice(sql));
		return new ResultInfo();
	}
	
	@ResponseBody
	@RequestMapping("/savesql.htm")
	public ResultInfo saveSQLHandler(Integer viewID, String sql, HttpServletRequest request){
		// The code starts at 1, and only the catch below changes it, to -1 with the exception
		// message.
		ResultInfo resultInfo = new ResultInfo(1);
		try{
			dataviewManager.updateDataviewSQL(viewID, StringUtils.decodeBase64Twice(sql));
			// The cache is refreshed only after the SQL update succeeds, and the cluster sync
			// comes last; if either earlier step throws, the sync is skipped.
			dataviewManager.refreshCache(viewID);
			ServletUtils.syncCluster(request, strings[13]);
		}catch(Exception ex){
			resultInfo.setCode(-1);
			resultInfo.setMessage(ex.getMessage());
		}
		
		return resultInfo;
	}
	
	@RequestMapping("/refreshCache.htm")
	public void refreshCache(Integer viewID){
		dataviewManager.refreshCache(viewID);
	}
	
	@ResponseBody
	@RequestMapping("/readfields.htm")
	public ResultInfo readFieldsHandler(Integer viewID, String viewName){
		ResultInfo resultInfo = new ResultInfo(1);
		try{
			dataviewManager.readFields(viewID, viewName);
		}catch(Exception ex){
			resultInfo.setCode(-1);
			resultInfo.setMessage(ex.getMessage());
		}
		return resultInfo;
	}
	
	@ResponseBody
	@RequestMapping("/listfields.htm")
	public List<ListField> listFieldsHandler(Integer viewID){
		return dataviewManager.getListFields4Def(viewID);
	}
	
	@ResponseBody
	@RequestMapping("/meta.htm")
	public ResultInfo metaHandler(Integer viewID){
		ResultInfo resultInfo = new ResultInfo(1);
		
		try{
			resultInfo.setData(dataviewManager.getPreviewMeta(viewID));
		}catch(Exception ex){
			resultInfo.setCode(-1);
			resultInfo.setMessage(ex.getMessage());
		}
		return resultInfo;
	}
	
	@ResponseBody
	@RequestMapping("/updatelistfield.htm")
	public ResultInfo updateListFieldHandler(Integer viewID, ListField listField){
		ResultInfo resultInfo = new ResultInfo(1);
		try{
			listField.setViewID(viewID);
			dataviewManager.updateListFieldInfo(listField);
		}catch(Exception ex){
			Log.error(ex);
			resultInfo.setCode(-1);
			resultInfo.setMessage(ex.getMessage());
		}
		return resultInfo;
	}
	
	@ResponseBody
	@RequestMapping("/datalist.htm")
	public List<Map<String, Object>> datalistHandler(Integer viewID, String partID, @RequestParam(defaultValue = "30") Integer rows){
		List<Map<String, Object>> list = null;
		// -1 is passed as the fallback for a partID that cannot be read as an int.
		Integer theID = ValueUtils.getInt(partID, -1);
		try{
			list = dataviewManager.getDatalist(viewID, theID, rows);
		}catch(Exception ex){
			Log.error(ex);
			// Any failure yields an empty list, so the client sees the same result as for no rows;
			// the cause goes only to the log.
			list = new ArrayList<Map<String, Object>>();
		}
		
		return list;
	}
	
	@ResponseBody
	@RequestMapping("/validatefilter.htm")
	public ResultInfo validateFilterSQLHandler(String filter, HttpServletRequest request){
		ResultInfo resultInfo = new ResultInfo(1);
		// The logged-on user's ID is read before the try and passed along, so validation runs for
		// that user.
		Integer humanID = ServletUtils.getLogonHumanID(request);
		try{
			dataviewManager.validateFilter(StringUtils.decodeBase64Twice(filter), humanID);
		}catch(Exception ex){
			// This handler and saveFilterHandler use code 0 for failure, while the other handlers
			// use -1.
			resultInfo.setCode(0);
			resultInfo.setMessage(ex.getMessage());
		}
		return resultInfo;
	}
	
	@ResponseBody
	@RequestMapping("/savefilter.htm")
	public ResultInfo saveFilterHandler(Integer viewID, String filter, HttpServletRequest request){
		ResultInfo resultInfo = new ResultInfo(1);
		try{
			dataviewManager.saveFilter(StringUtils.decodeBase64Twice(filter), viewID);
			dataviewManager.refreshCache(viewID);
			ServletUtils.syncCluster(request, strings[13]);
		}catch(Exception ex){
			Log.error(ex);
			resultInfo.setCode(0);
			// A fixed message from the table is returned instead of the exception text, which goes
			// only to the log.
			resultInfo.setMessage(strings[19]);
		}
		return resultInfo;
	}
	
	@RequestMapping("/queryFieldDef.htm")
	public String queryFieldTypeHandler(Integer viewID, ModelMap model){
		Map<String, Object> map = dataviewManager.getQueryFeildTypeInfo(viewID);
		// The manager's attributes are copied first and viewID is added afterwards, so a map entry
		// under the same name is replaced by viewID.
		model.addAllAttributes(map);
		model.addAttribute(strings[18], viewID);
		return strings[8];
	}
	
	@ResponseBody
	@RequestMapping("/loadQueryFieldInfo.htm")
	public Map<String, Object> loadQueryFieldInfo(int viewID, String fieldName){
		return dataviewManager.loadQueryFieldInfo(viewID, fieldName); 
	}
	
	@SuppressWarnings("deprecation")
	@ResponseBody
	@RequestMapping("/updateQueryFieldInfo.htm")
	public ResultInfo updateQueryFieldInfo(HttpServletRequest request){
		// A missing or non-numeric viewID makes this constructor throw NumberFormatException,
		// which this method does not catch.
		int viewID = new Integer(request.getParameter(strings[18]));
		String title = request.getParameter(strings[22]);
		String queryType = request.getParameter(strings[0]);
		String description = request.getParameter(strings[17]);
		String inputTip = request.getParameter(strings[16]);
		String queryFieldName = request.getParameter(strings[10]);
		String condition = request.getParameter(strings[5]);
		String defaultValue = request.getParameter(strings[6]);
		String inputType = request.getParameter(strings[11]);
		String queryType2 = request.getParameter(strings[4]);
		String verifyMessage = request.getParameter(strings[3]);
		String fixedCondition = request.getParameter(strings[7]);
		
		// The arguments go in this order, not the order they are read above: queryType2 comes
		// right after queryType, and inputTip after queryFieldName.
		return dataviewManager.updateQueryField(viewID, title, queryType, queryType2, description, queryFieldName, inputTip, condition, inputType, defaultValue, verifyMessage, fixedCondition);
	}

	/**
	 * Handlers read entries by fixed position, so the order of the table must stay as built.
	 */
	private static final String[] strings;

	// decodes the string table in two parts, each with its own chunk length and seed
	static {
		// The table holds 23 entries, and count advances by one for each decoded chunk.
		String[] decoded = new String[23];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\t';
		int seed = 103;
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			// Position is pre-incremented, which skips the length character that precedes every
			// chunk after the first.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 34;
					break;
				}
				// Each character is XORed with seed ^ mask, and the mask is picked by index mod 7,
				// so the pattern repeats every seven characters; for example, index 8 uses case 1,
				// mask 101.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				// The character right after a chunk gives the length of the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// When the first part runs out, the loop restarts on the second part with its own
			// starting length and seed, and lastPart makes the next run-out end the loop.
			encoded = "";
			length = encoded.length();
			chunkLength = '\r';
			seed = 43;
			position = -1;
			lastPart = true;
		}
		strings = decoded;
	}
}
