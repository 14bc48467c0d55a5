package cn.com.quaralio.chart;

import cn.com.quaralio.chart.bean.ChartBasicInfo;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/admin")
public class ChartController {
	private static ObjectMapper mapper = null;
	@Autowired
	private ChartManager chartManager;

	@RequestMapping("chart.htm")
	public String indexHandler(Integer statTypeID, Integer datasetID, Model model) throws Exception {
		List<?> chartObjs = chartManager.getChartObjs();
		List<?> styleDatas = chartManager.getStyleDatas(statTypeID, datasetID);
		
		model.addAttribute(texts[2], mapper.writeValueAsString(styleDatas));
		model.addAttribute(texts[4], mapper.writeValueAsString(chartObjs));
		return texts[0];
	}

	@ResponseBody
	@RequestMapping("getChartList")
	public List<TreeNode> getChartList(Integer statTypeID, Integer datasetID) {
		List<TreeNode> treeNodes = chartManager.getChartList(statTypeID, datasetID);
		return treeNodes;
	}
	
	@ResponseBody
	@RequestMapping("addChart")
	public ResultInfo addChart(Integer statTypeID, Integer datasetID) {
		int chartKey = chartManager.addChart(statTypeID, datasetID);
		return new ResultInfo(chartKey);
	}

	@ResponseBody
	@RequestMapping("deleteChart")
	public ResultInfo deleteChart(Integer chartID) {
		chartManager.deleteChart(chartID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("getChartTypes")
	public List<TreeNode> getChartTypes() {
		List<TreeNode> list = chartManager.getChartTypes();
		return list;
	}
	
	@ResponseBody
	@RequestMapping("getChartTypeAttrs")
	public Map<String, Object> getChartTypeAttrs(Integer chartID, Integer chartTypeID
			, @RequestParam(required=false, defaultValue="0") Integer yFieldID
			, @RequestParam(required=false, defaultValue="0") Integer showAll
			) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<?> attrDatas = chartManager.getChartTypeAttrs(chartID, chartTypeID, yFieldID, showAll);
		map.put(texts[1],attrDatas.size());
		map.put(texts[5], attrDatas);
		return map;
	}

	@ResponseBody
	@RequestMapping("getChartBasicInfo")
	public ChartBasicInfo getChartBasicInfo(Integer chartID) {
		ChartBasicInfo basicInfo = chartManager.getChartBasicInfo(chartID);
		return basicInfo;
	}

	@ResponseBody
	@RequestMapping("updateChartBasicInfo")
	public ResultInfo updateChartBasicInfo(ChartBasicInfo basicInfo) {
		chartManager.updateChartBasicInfo(basicInfo);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("getStyleList")
	public List<TreeNode> getStyleList(Integer chartID) {
		List<TreeNode> treeNodes = chartManager.getStyleList(chartID);
		return treeNodes;
	}

	@ResponseBody
	@RequestMapping("getStyleFeatures")
	public List<KeyValue> getStyleFeatures() {
		List<KeyValue> features = chartManager.getStyleFeatures();
		return features;
	}

	@ResponseBody
	@RequestMapping("addStyle")
	public ResultInfo addStyle(Integer chartID) {
		chartManager.addStyle(chartID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("updateStyleBasicInfo")
	public ResultInfo updateStyleBasicInfo(Integer styleID, String styleName, Integer featureID) {
		chartManager.updateStyleBasicInfo(styleID, styleName, featureID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("getStyleTypeAttrs")
	public Map<String, Object> getStyleTypeAttrs(Integer styleID, Integer featureID) {
		Map<String, Object> map = chartManager.getStyleTypeAttrs(styleID, featureID);
		return map;
	}

	@ResponseBody
	@RequestMapping("deleteStyle")
	public ResultInfo deleteStyle(Integer styleID) {
		chartManager.deleteStyle(styleID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("saveChartAttrValue")
	public ResultInfo saveChartAttrValue(Integer chartID, Integer attributeID, String value, @RequestParam(required=false, defaultValue="0") Integer yFieldID) {
		chartManager.saveChartAttrValue(chartID, attributeID, yFieldID, value);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("saveStyleAttrValue")
	public ResultInfo saveStyleAttrValue(Integer styleID, Integer attributeID, String value) {
		chartManager.saveStyleAttrValue(styleID, attributeID, value);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("saveObjectStyleMap")
	public ResultInfo saveObjectStyleMap(String ID, Integer objectID, Integer styleID) {
		chartManager.saveObjectStyleMap(ID, objectID, styleID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("addObjectStyleMap")
	public ResultInfo addObjectStyleMap(Integer chartID, Integer objectID, Integer styleID) {
		chartManager.addObjectStyleMap(chartID, objectID, styleID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("deleteObjectStyleMap")
	public ResultInfo deleteObjectStyleMap(String ID) {
		chartManager.deleteObjectStyleMap(ID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("getObjectStyleMaps")
	public Map<String, Object> getObjectStyleMaps(Integer chartID) {
		Map<String, Object> maps = chartManager.getObjectStyleMaps(chartID);
		return maps;
	}

	@ResponseBody
	@RequestMapping("getStyles4Obj")
	public List<KeyValue> getStyles4Obj(Integer statTypeID, Integer datasetID, Integer objectID) {
		List<KeyValue> styles = chartManager.getStyles4Obj(statTypeID, datasetID, objectID);
		return styles;
	}

	@ResponseBody
	@RequestMapping("getXFields")
	public List<Map<String, Object>> getXFields(Integer statTypeID, Integer datasetID, Integer chartID, String dataSrc) {
		List<Map<String, Object>> xfields = chartManager.getXFields(statTypeID, datasetID, chartID, dataSrc);
		return xfields;
	}

	@ResponseBody
	@RequestMapping("updateXField")
	public ResultInfo updateXField(Integer statTypeID, Integer datasetID, Integer chartID, String xfield) {
		chartManager.updateXField(statTypeID, datasetID, chartID, xfield);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("getYFields")
	public Map<String, Object> getYFields(Integer statTypeID, Integer datasetID, Integer chartID, String dataSrc) {
		Map<String, Object> yfields = chartManager.getYFields(statTypeID, datasetID, chartID, dataSrc);
		return yfields;
	}

	@ResponseBody
	@RequestMapping("saveYField")
	public ResultInfo saveYField(Integer statTypeID, Integer datasetID, Integer chartID, String yfieldList, Integer chartTypeGroupID) {
		chartManager.saveYField(statTypeID, datasetID, chartID, yfieldList, chartTypeGroupID);
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping(value="deleteAllChart.htm")
	public ResultInfo deleteAllChart(Integer statTypeID, Integer datasetID){
		ResultInfo result = new ResultInfo(-1);
		try {
			chartManager.deleteAllChart(statTypeID, datasetID);
			result.setCode(0);
		} catch (Exception e) {
			Log.error(e);
		}
		return result;	
	}



	static{
		// 解码字符串常量：两段密文，每段由若干子串组成，首个子串长度固定，其后每个子串的长度由其前一个字符给出
		String[] $ = new String[6];
		int idx = 0;
		String enc = "";
		int cnt = '\t';
		int seed = 1;
		for (int pass = 0; pass < 2; pass++) {
			int end = enc.length();
			int start = -1;
			while (true) {
				start++;
				char[] a = enc.substring(start, start + cnt).toCharArray();
				for (int i = 0; i < a.length; i++) {
					int bits;
					switch(i % 7) {
					case 0: bits = 'n';break; case 1: bits = '\u000b';break; case 2: bits = ';';break;
					case 3: bits = 'P';break; case 4: bits = ' ';break;
					case 5: bits = '(';break; default: bits = '\u0008';
					}
					a[i] ^= seed ^ bits;
				}
				$[idx++] = new String(a).intern();
				start += cnt;
				if (start >= end) break;
				cnt = enc.charAt(start);
			}
			enc = "";
			cnt = '\r';
			seed = 54;
		}
		texts = $;
			
		// 初始化Jackson转换器
		mapper = new ObjectMapper();
		mapper.setDateFormat(new SimpleDateFormat(ChartController.texts[3]));
	}
	
	private static final String texts[];
}
