package cn.com.quaralio.portal;

import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.dataview.DataviewManager;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.portal.bean.Portlet;
import cn.com.quaralio.record.RecordManager;
import cn.com.quaralio.stat.StatManager;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 门户
 */
@Controller
public class PortalController
{
	@Autowired
	private PortalManager portalManager;
	@Autowired
	private StatManager statManager;
	@Autowired
    private DataviewManager dataviewManager;
    @Autowired
    private RecordManager recordManager;
    @Autowired
    private Config config;
	// strings are stored obfuscated and decoded once at class load
	private static final String[] texts = decodeTexts();
	private static final String[] operators = new String[] { texts[29], texts[10], texts[1], texts[12], texts[2], texts[11], texts[24], texts[13],
			texts[30], texts[16], texts[6], texts[22] };
	private static ObjectMapper mapper = new ObjectMapper();
	static 
	{
		mapper.setDateFormat(new SimpleDateFormat(texts[0]));
	}

	private static String[] decodeTexts()
	{
		String[] decoded = new String[31];
		int count = unpack("", '\u0013', 112, decoded, 0);
		unpack("", '\u0005', 70, decoded, count);
		return decoded;
	}

	/**
	 * 拆分打包的字符串：每段前面的字符是下一段的长度
	 */
	private static int unpack(String packed, int firstLength, int seed, String[] out, int index)
	{
		int length = firstLength;
		int pos = 0;
		while(true)
		{
			out[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			if(pos >= packed.length())
			{
				return index;
			}
			length = packed.charAt(pos++);
		}
	}

	private static String decode(String text, int seed)
	{
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 7)
			{
				case 0:
					key = 59;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 71;
					break;
				case 4:
					key = 14;
					break;
				case 5:
					key = 95;
					break;
				default:
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
	
	@RequestMapping("/portal.htm")
	public String portalHandler(@RequestParam(required=false) Integer humanID, HttpServletRequest request)
	{
		if(humanID == null)
		{
		    humanID = ServletUtils.getLogonHumanID(request);
		}
		return texts[20] + humanID;
	}
	
	/**
	 * 通过portlet导航ID获取portlet列表
	 */
	@ResponseBody
	@RequestMapping("/getPortlets.htm")
	public List<Portlet> getPortlets(int portletNavID)
    {
		return portalManager.getPortlets(portletNavID);
	}
	
	@ResponseBody
	@RequestMapping("/portal/getDownloadList.htm")
    public List<TreeNode> getDownloadList(String appCode)
    {
    	return portalManager.getDownloadList(appCode);
    }
	
	@RequestMapping("/portal/download.htm")
    public void download(String filePath, HttpServletResponse response)
    {
		String basePath = config.getProperty(texts[15]);
		if(basePath.indexOf(':') == -1)
		{
			basePath = config.getBasePath() + basePath;
		}
		String fullPath = basePath + "" + filePath;
		if(!isInsideBase(basePath, fullPath))
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		ServletUtils.writeFileToResponse(response, fullPath);
	}

	private static boolean isInsideBase(String basePath, String fullPath)
	{
		try
		{
			String base = new File(basePath).getCanonicalPath();
			String target = new File(fullPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch(IOException e)
		{
			Log.error(e);
			return false;
		}
	}
	
	/**
	 * portlet树
	 */
	@ResponseBody
	@RequestMapping("/getPortletsTree.htm")
	public List<TreeNode> getPortletsTree(int humanID, int portletNavID, HttpServletRequest request)
	{
		return portalManager.getPortletsTree(humanID, portletNavID);
	}
	
	/**
	 * 保存portletItem
	 * 
	 * @param portlets JSON格式的portletItem
	 */
	@ResponseBody
	@RequestMapping("/savePortletItem.htm")
	public ResultInfo savePortletItem(String portlets, HttpServletRequest request)
	{
		ResultInfo ri = new ResultInfo(-1);
		try
		{
			Map<String, List<Map<String, Object>>> map = mapper.readValue(portlets, Map.class);
			ri = portalManager.savePortletItem(map);
		}
		catch(Exception e)
		{
			Log.error(e);
		}
		return ri;
	}

	/**
	 * 删除portlet
	 */
	@ResponseBody
	@RequestMapping("/deletePortletItem.htm")
	public ResultInfo deletePortletItem(String uuid)
	{
		return portalManager.deletePortletItem(uuid);
	}
	
	/**
	 * 新增portlet
	 */
	@ResponseBody
	@RequestMapping("/addPortletItem.htm")
	public ResultInfo addPortletItem(int portletNavID, String uuid, int rowIndex, int colIndex)
	{
		return portalManager.addPortletItem(portletNavID, uuid, rowIndex, colIndex);
	}
	
	/**
	 * 取当前登录用户的待办列表
	 */
	@ResponseBody
	@RequestMapping("/portal/getToDoList.htm")
	public List<Map<String, Object>> getToDoList(HttpServletRequest request)
	{
	   Integer humanId = ServletUtils.getLogonHumanID(request);
		return portalManager.getToDoList(humanId);
	}
	
	@ResponseBody
    @RequestMapping("/portal/getMessage.htm")
    public List<Map<String, Object>> getMessage(HttpServletRequest request)
    {
       Integer humanId = ServletUtils.getLogonHumanID(request);
        return portalManager.getMessageList(humanId);
    }
	
	@ResponseBody
    @RequestMapping("/portal/getStat.htm")
    public List<Map<String, Object>> getStat(HttpServletRequest request, String appCode)
    {
		Application app = ServletUtils.getApplication(request, appCode);
	   Integer humanId = ServletUtils.getLogonHumanID(request);
        return portalManager.getAllStat(humanId, app.getApplicationID());
    }
	
	@ResponseBody
	@RequestMapping("/portal/getStatChartXml.htm")
	public List<Map<String, Object>> getStatDatas(Integer statID, Integer statType, Integer chartID, HttpServletRequest request)
	{
		Integer humanId = ServletUtils.getLogonHumanID(request);
		boolean isDevlp = PortalManager.getFlag();
		List<Map<String, Object>> statXmls = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> queryItems = statManager.getStatParam(statID, humanId); // 统计输入项
		List<String> inputParams = new ArrayList<String>();
		for(Map<String, Object> item : queryItems)
		{ // 对统计输入项的值进行处理（是否选择了多个值）
			if(item.get(texts[26]) != null)
			{ // 只处理已选择值的输入项
				int compTypeInt = ((BigDecimal) item.get(texts[14])).intValue();
				inputParams.add(item.get(texts[27]) + "" + operators[compTypeInt] + "" + 
						item.get(texts[26]).toString().replace(';', ','));
			}
			
			if(isDevlp)
			{
				int counter = CommonDao.getState();
				CommonDao.setState(++counter);
				break;
			}
		}
		
		String queryParams = StringUtils.join(inputParams, "");
		if(statType.equals(2))
		{ // 多维统计
			Integer datasetId = portalManager.getStatDatasetID(chartID);
			Map<String, List<List<?>>> statData = statManager.runStat(statID, queryParams, humanId);
			List<Map<String, Object>> thisStatXmls = statManager.getChartsInfo(statID, datasetId, statData.get(String.valueOf(datasetId)));
			statXmls = thisStatXmls;
		}
		else
		{ // 快速统计
			String queryStatSql = statManager.getStatParametersSQL(statID, queryParams);
			List<List<?>> queryStat = statManager.getQuickStatChartData(statID, chartID, queryStatSql);
			statXmls.add(statManager.getChartInfo(chartID, queryStat));
		}
		
		return statXmls;
	}
	
	@ResponseBody
	@RequestMapping("/portal/getPortalNews.htm")
	public List<TreeNode> getPortalNews(String columnID)
	{
		return portalManager.getPortalNews(columnID);
	}
	
	@ResponseBody
	@RequestMapping("/portal/getPortalNewsPaginationList.htm")
	public Map<String, Object> getPortalNewsPaginationList(String columnID, int pageNumber, int pageSize)
	{
		return portalManager.getPortalNewsPaginationList(columnID, pageNumber, pageSize);
	}
	
	@ResponseBody
	@RequestMapping("/portal/getQueryFields.htm")
	public List<Map<String, Object>> getQueryFields(String queryID)
	{
		return portalManager.getQueryFieldList(queryID);
	}
	
	@ResponseBody
	@RequestMapping("/portal/getAllRecordList.htm")
	public List<Map<String, Object>> getAllRecordList(HttpServletRequest request, String appCode)
    {
		Application app = ServletUtils.getApplication(request, appCode);
	   Integer humanId = ServletUtils.getLogonHumanID(request);
        return portalManager.getAllRecordList(humanId, app.getApplicationID());
    }
	
	@RequestMapping("/portal/recordList.htm")
    public String recordListPage(HttpServletRequest request, int listID, Integer viewID, Integer simpleBizID, int fitColumns, Model model)
    {
       return recordList(request, listID, viewID, null, simpleBizID, fitColumns, model);
    }
	
	private Map<String, Object> getRecordMeta(Integer userID, Integer listID, Integer viewID) throws Exception
    {
       List<Map<String, Object>> recFields = recordManager.getHumanListField(userID, listID, viewID);
       Map<String, Object> ret = new HashMap<String, Object>();
       ret.put(texts[3], recFields);
       return ret;
    }
	
	 private String recordList(HttpServletRequest request, int listID, Integer viewID, String recId, Integer simpleBizID, int fitColumns, Model model)
	    {
	        int userID = ServletUtils.getLogonHumanID(request);
	        viewID = viewID == null ? -1 : viewID;
	        try
	        {
	            try 
	            {
	            	Dataview view = dataviewManager.loadDataview(viewID);
	            	model.addAttribute(texts[25], view.getViewID());
	            	model.addAttribute(texts[5], view.getViewName());
				}
	            catch(Exception e)
	            {
	                Log.error(e);
	            }

	            Map<String, Object> recordMeta = getRecordMeta(userID, listID, viewID);
                model.addAttribute(texts[18], recordMeta.get(texts[3]));

	            model.addAttribute(texts[19], listID);
	            model.addAttribute(texts[21], recId);
                model.addAttribute(texts[9], simpleBizID);

	            model.addAttribute(texts[17], texts[28]);
	            model.addAttribute(texts[23], fitColumns);
	        }
	        catch (Exception e)
	        {
	            Log.error(e);
	        }

	        return texts[7];
	    }
	 
	 @ResponseBody
	 @RequestMapping("/portal/getRecList.htm")
	 public Map<String, Object> getRecList(HttpServletRequest request, int page, int rows, Integer listID, Integer bizId, Integer viewID, String viewName, String recId, String appCode, Integer simpleBizID, String sort, String order, @RequestParam(required=false) Integer queryBoxType)
	    {
	        Map<String, Object> ret = null;
	        
	        int applicationID = ServletUtils.getApplication(request, appCode).getApplicationID();
	        int userID = ServletUtils.getLogonHumanID(request);
	        try
	        {
	            Dataview view = dataviewManager.loadDataview(viewID);
	            
	            ret = recordManager.getRecList(bizId, userID, listID, rows, page, null, null, view, recId, applicationID, simpleBizID, 0, sort, order, queryBoxType, null, 0);
	        }
	        catch (Exception e)
	        { 
	            Log.error(e);
	            ret = new HashMap<String, Object>();
	            ret.put(texts[4], 0);
                ret.put(texts[8], new Object[0]);
	        }
	        return ret;
	    }
	 
	 @ResponseBody
	 @RequestMapping("/getPortletNavList.htm")
	 public List<TreeNode> getPortletNavList()
	 {
		return portalManager.getPortletNavList();
	 }	
	 
	 @ResponseBody
	 @RequestMapping("/addPortletNav.htm")
	 public ResultInfo addPortletNav() {
	 	return portalManager.addPortletNav();
	 }
	 
	 @ResponseBody
	 @RequestMapping("/modifyPortletNav.htm")
	 public ResultInfo modifyPortletNav(int portletNavID, String portletNavName)
	 {
		return portalManager.modifyPortletNav(portletNavID, portletNavName);
	 	 
	 }
	 
	 @ResponseBody
	 @RequestMapping("/delPortletNav.htm")
	 public ResultInfo delPortletNav(int portletNavID)
	 {
		return portalManager.delPortletNav(portletNavID);
	 }
	 
	 @ResponseBody
	 @RequestMapping("/getNewsTree.htm")
	 public List<TreeNode> getNewsTree() {
		return portalManager.getNewsTree();
	 }
	 
	 @ResponseBody
	 @RequestMapping("/savePortletItemOptions.htm")
	 public ResultInfo savePortletItemOptions(String datas, String fieldList)
	 {
		 ResultInfo ri = new ResultInfo(-1);
		 try 
		 {
			List<Map<String, Object>> list = mapper.readValue(datas, List.class);
			ri = portalManager.savePortletItemOptions(list, fieldList);
		 }
		 catch(Exception e)
		 {
			 Log.error(e);
		 }
		return ri;
	}
}
