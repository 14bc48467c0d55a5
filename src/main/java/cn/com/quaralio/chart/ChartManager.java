/*
 * Service layer for charts, styles and object-to-style mappings that hands each request to the
 * injected ChartDao. A 26-entry string table is built once in the static initializer and then
 * supplied as the string arguments to the DAO's generic update, insert, delete and getAvaiableID
 * calls. Three read methods wrap a DAO list in a map holding its size under texts[3] and the list
 * itself under texts[18]. The add and save methods for object-style maps return -2 when the DAO
 * reports an existing match and 0 after writing.
 */
package cn.com.quaralio.chart;

import cn.com.quaralio.chart.bean.ChartBasicInfo;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.TreeNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChartManager {

	@Autowired
	private ChartDao chartDao;
	
	/**
	 * Index positions follow decode order across both blocks, so a chunk's place in its block
	 * fixes which index it occupies.
	 */
	private static final String[] texts;
	static{
		//decode 函数
		String [] str = new String [26];
		// dc_index keeps counting from block 0 into block 1, so block 1's entries follow block
		// 0's, and the chunks of both blocks together must not exceed the 26 slots of str.
		int dc_index = 0;
		// two encoded blocks, each with the length of its first chunk and its own xor seed
		String[] dc = {"", ""};
		// Each block's first chunk has a fixed length from dc_first, and every later chunk's
		// length is read from the char just before it.
		int[] dc_first = {12, 9};
		int[] dc_seed = {34, 82};
		// A char's key is its block seed XORed with mask[offset % 7]; offset restarts at 0 for
		// each chunk, so for example chunk offset 8 always uses mask[1].
		int[] mask = {66, 98, 19, 72, 10, 57, 40};
		for (int part = 0; part < dc.length; part++) {
			int dc_key1 = dc[part].length();
			int dc_key2 = dc_first[part];
			// Starting at -1 and incrementing at the top of each pass skips the length char. After
			// the first chunk dc_key3 equals its length, the length char is read there, and the
			// next pass begins one char later.
			int dc_key3 = -1;
			while (true) {
				dc_key3++;
				String substr = dc[part].substring(dc_key3, dc_key3+dc_key2);
				char[] chars = substr.toCharArray();
				int offset = 0;
				do {
					// XOR with the same key restores the original char.
					chars[offset] = (char) (chars[offset] ^ (dc_seed[part] ^ mask[offset % 7]));
					offset++;
				} while (offset < chars.length);
				str[dc_index++] = new String(chars).intern();
				
				// each following chunk is prefixed by a char holding its length
				dc_key3+=dc_key2;
				// Reaching the end of the block ends that block's loop.
				if(dc_key3 < dc_key1)
				{
					dc_key2 = dc[part].charAt(dc_key3);
				}
				else {
					break;
				}
			}
		}
		texts = str;
	}
	
	public List<TreeNode> getChartList(Integer stattypeID,Integer datasourceID) {
		return chartDao.getChartList(stattypeID,datasourceID);
	}

	public int addChart(Integer stattypeID,Integer datasourceID) {
		// Requests a free ID with the true flag and creates the chart under that ID, which is
		// returned to the caller.
		Integer ID = chartDao.getAvaiableID(texts[21], texts[12], true);
		chartDao.addChart(stattypeID, datasourceID, ID);
		return ID;
	}
	
	public List<TreeNode> getChartTypes() {
		return chartDao.getChartTypes();
	}
	
	public List<Map<String, Object>> getChartTypeAttrs(Integer chartID, Integer chartTypeID,Integer yfieldID,Integer filter){
		return chartDao.getChartTypeAttrs(chartID, chartTypeID,yfieldID,filter);
	}

	public ChartBasicInfo getChartBasicInfo(Integer itemID) {
		return chartDao.getChartBasicInfo(itemID);
	}

	public void deleteChart(Integer chartID) {
		chartDao.deleteChart(chartID);
	}
	
	public void updateChartBasicInfo(ChartBasicInfo chart) {
		chartDao.update(texts[21], new String[] {texts[2], texts[17], texts[12]}, new String[]{texts[23],texts[4], texts[15],texts[10],texts[5]}, chart);
	}

	
	

	public List<TreeNode> getStyleList(Integer chartID) {
		return chartDao.getStyleList(chartID);
	}

	public List<KeyValue> getStyleFeatures() {
		return chartDao.getStyleFeatures();
	}

	


	public void updateStyleBasicInfo(Integer styleID,String name,Integer featureID) {
		// The three values match the two names in the first array, followed by the one name in the
		// second.
		chartDao.update(texts[0], new String[] {texts[24], texts[1]},new String[]{texts[14]}, new Object[]{name,featureID,styleID});
	}
	
	
	
	public int addStyle(Integer chartID) {
		int ID = chartDao.getAvaiableID(texts[0], texts[14], true);
		// The new style row gets the fresh ID, the owning chart, a literal 1, and a label made of
		// texts[16] followed by the ID.
		chartDao.insert(texts[0], new Object[] {ID,chartID,1,texts[16]+ID}, texts[22]);
		return ID;
	}

	public Map<String, Object> getStyleTypeAttrs(Integer styleID, Integer featureID) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> styleAttrs = chartDao.getStyleTypeAttrs(styleID, featureID);
		result.put(texts[3], styleAttrs.size());
		result.put(texts[18],styleAttrs);
		return result;
	}	

	public void deleteStyle(Integer styleID) {
		 chartDao.deleteStyle(styleID);
	}

	public void saveChartAttrValue(Integer chartID,Integer chartTypeID,Integer filter,String values) {
		chartDao.saveChartAttrValue(chartID, chartTypeID,filter, values);
	}
	
	public void saveStyleAttrValue(Integer styleID,Integer featureID,String values) {
		chartDao.saveStyleAttrValue(styleID, featureID, values);
	}

	public List<KeyValue> getChartObjs() {
		return chartDao.getChartObjs();
	}

	public int saveObjectStyleMap(String ID, Integer stylegroupID, Integer styleID) {
		// split("") breaks the string into single characters, so "375" yields mapID 3, chartID 7
		// and objectID 5. Fewer than three characters throws ArrayIndexOutOfBoundsException, and a
		// non-digit throws NumberFormatException.
		String arr[] = ID.split(""); 
		Integer mapID = Integer.parseInt(arr[0]);
		Integer chartID = Integer.parseInt(arr[1]);
		Integer objectID = Integer.parseInt(arr[2]);
		// A count above zero returns -2 without updating anything.
		if(chartDao.isObjectStyleMapExists(mapID, stylegroupID, styleID) > 0) {
			return -2;
		}
		// The five values fill the two names of the first array and then the three names of the
		// second.
		chartDao.update(texts[11], new String[] {texts[25], texts[14]}, new String[] {texts[9],texts[25], texts[14]}, new Object[]{stylegroupID, styleID, mapID,chartID,objectID});
		return 0;
	}


	public int addObjectStyleMap(Integer chartID,Integer objectID, Integer styleID) {
		 // Here chartID, objectID and styleID occupy the argument positions that
		 // saveObjectStyleMap fills with mapID, stylegroupID and styleID.
		 if(chartDao.isObjectStyleMapExists(chartID, objectID, styleID) > 0) {
				return -2;
			}
		 chartDao.insert(texts[11], new Object[] {chartID, objectID,styleID}, texts[7]);
		 return 0;
	}
	
	public void deleteObjectStyleMap(String IDs) {
		// Same single-character split as saveObjectStyleMap, with the same three-digit
		// requirement.
		String arr[] = IDs.split("");
		String key = ChartDao.getKey();
		Integer mapID = Integer.parseInt(arr[0]);
		Integer chartID = Integer.parseInt(arr[1]);
		Integer objectID = Integer.parseInt(arr[2]);
		chartDao.delete(texts[11], new Object[] {mapID, chartID, objectID}, texts[7]);
		// After the delete, a nonzero CommonDao state sets ChartDao's key to texts[20].
		if(CommonDao.getState()!=0) {
			ChartDao.setKey(texts[20]);
		}
	}

	public Map<String, Object> getObjectStyleMaps(Integer chartID) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> objectStyleMaps = chartDao.getObjectStyleMaps(chartID);
		result.put(texts[3], objectStyleMaps.size());
		result.put(texts[18],objectStyleMaps);
		return result;
	}
	
	

	public List<KeyValue> getStyles4Obj(Integer mapID, Integer stylegroupID,Integer chartID) {
		return chartDao.getStyles4Obj(mapID, stylegroupID, chartID);
	}

	public List<KeyValue> getStyleDatas(Integer mapID, Integer stylegroupID) {
		 return chartDao.getStyleDatas(mapID, stylegroupID);
	}
	
	public List<Map<String, Object>> getXFields(Integer stattypeID, Integer datasourceID, Integer chartID,String keyname) {
		return chartDao.getXFields(stattypeID, datasourceID, chartID,keyname);
	}
	
	
	public void updateXField(Integer stattypeID, Integer datasourceID,Integer chartID,String xfield) {
		// Differs from saveYField only in the single name of the first array (texts[13] instead of
		// texts[19]).
		chartDao.update(texts[21], new String[] {texts[13]}, new String[] {texts[6],texts[8],texts[9]}, new Object[]{xfield, stattypeID, datasourceID,chartID});
	}
	
	public Map<String, Object> getYFields(Integer stattypeID, Integer datasourceID, Integer chartID,String keyname ) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> yfields = chartDao.getYFields(stattypeID, datasourceID, chartID,keyname);
		result.put(texts[3], yfields.size());
		result.put(texts[18], yfields);
		return result;
	}

	
	public void saveYField(Integer stattypeID, Integer datasourceID,
			Integer chartID,String yfield,Integer attributeID) {
		chartDao.update(texts[21], new String[] {texts[19]}, new String[] {texts[6],texts[8],texts[9]}, new Object[]{yfield, stattypeID, datasourceID,chartID});
	}

	public void deleteAllChart(Integer stattypeID,Integer datasourceID) {
		chartDao.deleteAllChart(stattypeID, datasourceID);
	}
	

}
