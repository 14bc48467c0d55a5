/*
 * Spring MVC controller for the admin filter editor: each endpoint passes request parameters to
 * the injected FilterManager and returns its result, either as JSON through @ResponseBody or as a
 * view name with a populated ModelMap. Model keys, view names and map keys all come from the
 * static strings table. That table and the shared Jackson mapper are set up once by the static
 * initializer at the end of the class, before any handler runs. Most handlers catch exceptions,
 * log them and return a fallback value instead of rethrowing.
 */
package cn.com.quaralio.filter;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/admin/filter")
public class FilterController {
	/**
	 * Shared by every request; it is created only after strings is filled, because its date
	 * pattern is read from that table.
	 */
	private static ObjectMapper mapper;
	// ! Service
	@Autowired
	private FilterManager filterManager;
	/**
	 * Holds 41 entries indexed 0 to 40 and is filled by the static block; the handlers address
	 * entries only by index, so the order of entries must not change.
	 */
	private static final String[] strings;

	// ! 返回 过滤器编辑 界面
	@RequestMapping("editFilter.htm")
	public String editFilterHandler(String bizName, Integer filterId, Integer bizId, Integer tableId,
			String tableType, String procID, ModelMap mm) {
		mm.addAttribute(strings[2], bizName);
		mm.addAttribute(strings[3], filterId);
		mm.addAttribute(strings[26], bizId);
		mm.addAttribute(strings[9], procID);
		mm.addAttribute(strings[5], tableId);
		mm.addAttribute(strings[24], tableType);
		// Returns a view name, not a response body, because this method has no @ResponseBody.
		return strings[25];

	}

	// ! 左侧树节点加载
	@ResponseBody
	@RequestMapping("getFilterList.htm")
	public List<TreeNode> getFilterList(Integer filterId, Integer bizId, String tableType, Integer tableId) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			// A null or zero filterId means a new filter, so a blank root node is placed before
			// the stored ones.
			if (filterId == null || filterId == 0) {
				// The reserved ID is sent to the client as a string in the node attributes, while
				// the node's own id stays empty.
				Integer max_id = filterManager.getAvaiableID(strings[17], strings[3], true);
				TreeNode node = new TreeNode();
				node.setId("");
				node.setText(strings[15]);
				node.setIconCls(strings[34]);
				Map<String, Object> m = new HashMap<String, Object>();
				m.put(strings[3], String.valueOf(max_id));
				m.put(strings[37], "");
				m.put(strings[20], "");
				m.put(strings[21], "");
				m.put(strings[33], "");
				m.put(strings[22], null);
				m.put(strings[39], null);
				m.put(strings[19], null);
				m.put(strings[28], null);

				m.put(strings[8], "");
				m.put(strings[0], "");
				m.put(strings[6], null);
				m.put(strings[16], "");
				m.put(strings[4], null);

				m.put(strings[11], null);
				m.put(strings[30], null);
				m.put(strings[18], null);
				m.put(strings[23], "");

				node.setAttributes(m);
				list.add(node);

			}
			// This runs in both branches; for a new filter the manager is called with the original
			// null or zero filterId.
			list.addAll(filterManager.getFilterList(filterId, bizId, tableType, tableId));
		} catch (Exception e) {
			// Failures are swallowed, so the client may get only the placeholder node, or an empty
			// list, instead of an error.
			Log.error(e);
		}
		return list;
	}

	// ! 加载SQL输入框
	@ResponseBody
	@RequestMapping("getFilterSqlInfo.htm")
	public List<Map<String, Object>> getFilterSqlInfo(Integer filterId) {
		try {
			return filterManager.getFilterSqlInfo(filterId);
		} catch (Exception e) {
			Log.error(e);
		}
		// Reached only after an exception; the client receives null rather than an empty list.
		return null;
	}

	// ! 保存
	@ResponseBody
	@RequestMapping("saveFilterSql.htm")
	public ResultInfo saveFilterSql(Integer tableId, Integer oldFid, Integer newFid, Integer bizId, String sql,
			String tableType, String infoTrue, String infoFalse, String filterDetails, String extra) {
		// The code starts at -1 and becomes 0 only if both the JSON parse and the save finish
		// without throwing.
		ResultInfo resultInfo = new ResultInfo(-1);
		try {
			// Because it is read into a raw List, each JSON object becomes a Jackson
			// LinkedHashMap; malformed JSON throws here and the manager is never called.
			List<Map<String, Object>> details = mapper.readValue(filterDetails, List.class);
			filterManager.saveFilterSql(tableId, oldFid, newFid, bizId, sql, tableType, infoTrue, infoFalse,
					details, extra);
			resultInfo.setCode(0);
		} catch (Exception e) {
			Log.error(e);
		}
		return resultInfo;
	}

	// ! 删除过滤器
	@ResponseBody
	@RequestMapping("emptyFilter.htm")
	public ResultInfo emptyFilter(String filterIds, Integer bizId, Integer tableId, String tableTypes, String extra) {
		ResultInfo resultInfo = new ResultInfo(-1);
		try {
			filterManager.emptyFilter(filterIds, bizId, tableId, tableTypes, extra);
			resultInfo.setCode(0);
		} catch (Exception e) {
			Log.error(e);
		}
		return resultInfo;
	}

	// ! 比较符号
	@ResponseBody
	@RequestMapping("getComparison.htm")
	public List<Map<String, Object>> getComparison() {
		// This handler has no try block, so a failure in the manager reaches Spring's exception
		// handling.
		return filterManager.getComparisons();
	}

	// ! 获取FilterDetailForm
	@ResponseBody
	@RequestMapping("getDetailForm.htm")
	public Map<String, Object> getDetailForm(Integer filterId, Integer detailNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// If this throws, map is still the empty HashMap created above, so the catch block
			// fills that map with defaults.
			map = filterManager.getDetailForm(filterId, detailNum);
		} catch (Exception e) {
			// Fallback form: three keys set to 1 and the rest to null, so the client can still
			// render a blank detail form.
			map.put(strings[36], 1);
			map.put(strings[27], 1);
			map.put(strings[13], null);
			map.put(strings[38], null);
			map.put(strings[12], 1);
			map.put(strings[7], null);
			map.put(strings[14], null);
			map.put(strings[29], null);
			Log.error(e);
		}
		return map;
	}

	// ! HandlerWindow
	@RequestMapping("editHandler.htm")
	public String editHandler(int actDefId, int bizId, String bizName, ModelMap mm) {
		try {
			List<TreeNode> list = filterManager.getHandlerList(actDefId);
			// The handler tree is sent as a JSON string in the model, not as a list object.
			mm.addAttribute(strings[10], mapper.writeValueAsString(list));
			mm.addAttribute(strings[40], actDefId);
			mm.addAttribute(strings[26], bizId);
			mm.addAttribute(strings[2], bizName);
			return strings[32];
		} catch (Exception e) {
			Log.error(e);
			// A null view name is returned on failure, unlike the JSON handlers, which return a
			// fallback object.
			return null;
		}
	}

	// ! 修改Handler
	@ResponseBody
	@RequestMapping("saveBasicForm.htm")
	public ResultInfo saveBasicForm(int vid, String vname, String vdesc) {
		// The no-argument constructor leaves the code unset here, so both paths set it explicitly.
		ResultInfo resultInfo = new ResultInfo();
		try {
			filterManager.saveBasicForm(vid, vname, vdesc);
			resultInfo.setCode(0);
		} catch (Exception e) {
			Log.error(e);
			resultInfo.setCode(-1);
		}
		return resultInfo;
	}

	// ! 添加Handler
	@ResponseBody
	@RequestMapping("addHandler.htm")
	public ResultInfo addHandler(int actDefId) {
		ResultInfo resultInfo = new ResultInfo();
		try {
			// The code the client receives is whatever the manager returns, or -1 if the manager
			// throws.
			resultInfo.setCode(filterManager.addHandler(actDefId));
		} catch (Exception e) {
			Log.error(e);
			resultInfo.setCode(-1);
		}
		return resultInfo;
	}

	@ResponseBody
	@RequestMapping("deleteHandler.htm")
	public ResultInfo deleteHandler(int vid, int filterId) {
		ResultInfo resultInfo = new ResultInfo(-1);
		try {
			filterManager.deleteHandler(vid, filterId);
			resultInfo.setCode(0);
		} catch (Exception e) {
			Log.error(e);
		}
		return resultInfo;
	}

	// ! 取消编辑过滤器
	@ResponseBody
	@RequestMapping("cancelFromEditFilter")
	public ResultInfo cancelFromEditFilter(int actDefId) {
		ResultInfo resultInfo = new ResultInfo(-1);
		try {
			filterManager.cancelFromEditFilter(actDefId);
			resultInfo.setCode(0);
		} catch (Exception e) {
			Log.error(e);
		}
		return resultInfo;
	}

	@ResponseBody
	@RequestMapping("getAllTable.htm")
	public List<Map<String, Object>> getAllTable(Integer bizId) {
		// This handler is not wrapped in a try block, so exceptions propagate.
		return filterManager.getAllTable(bizId);
	}

	@ResponseBody
	@RequestMapping("getAllField.htm")
	public List<Map<String, Object>> getAllField(Integer tableID, Integer fieldTypeId) {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Default single entry with -1 and an empty string; it is returned only if the manager
		// call throws.
		map.put(strings[1], -1);
		map.put(strings[31], "");
		mapList.add(map);
		try {
			mapList = filterManager.getAllField(tableID, fieldTypeId);
		} catch (Exception e) {
			Log.error(e);
		}
		return mapList;
	}

	@ResponseBody
	@RequestMapping("getViews.htm")
	public List<TreeNode> getViews() {
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			// On failure the empty list from above is returned.
			list = filterManager.getViews();
		} catch (Exception e) {
			Log.error(e);
		}
		return list;
	}

	// ! 解密字符串表: 每段以长度字符开头, 按位置异或解码
	static {
		String[] decoded = new String[41];
		int helpCounter = 0;
		String str = "";
		int strLength = str.length();
		// Holds the length of the first segment; each later segment length is read from the
		// character just before that segment.
		int ch = '\r';
		int key = 53;
		int char_index = -1;
		boolean secondPart = false;
		while (true) {
			char_index++;
			char[] char_array = str.substring(char_index, char_index + ch).toCharArray();
			int part_index = 0;
			do {
				int dest_index_mod;
				// The mask is key XOR one of seven constants chosen by position mod 7; for
				// example, at position 8 (8 % 7 = 1) with key 53 it is 53 ^ 116 = 65.
				switch (part_index % 7) {
				case 0:
					dest_index_mod = 75;
					break;
				case 1:
					dest_index_mod = 116;
					break;
				case 2:
					dest_index_mod = 60;
					break;
				case 3:
					dest_index_mod = 91;
					break;
				case 4:
					dest_index_mod = 114;
					break;
				case 5:
					dest_index_mod = 15;
					break;
				default:
					dest_index_mod = 42;
				}
				char_array[part_index] = (char) (char_array[part_index] ^ (key ^ dest_index_mod));
				part_index++;
			} while (part_index < char_array.length);
			// Entries are stored in the order they are decoded, so each index is fixed by the
			// segment's position in the two passes.
			decoded[helpCounter++] = new String(char_array).intern();
			if ((char_index += ch) < strLength) {
				ch = str.charAt(char_index);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass runs once with its own source, initial length and key; the next
			// exhausted source then ends the loop.
			secondPart = true;
			str = "";
			strLength = str.length();
			ch = '\t';
			key = 124;
			char_index = -1;
		}
		strings = decoded;
		mapper = new ObjectMapper();
		// This must come after strings is assigned, because the date pattern is taken from the
		// decoded table.
		mapper.setDateFormat(new SimpleDateFormat(strings[35]));
	}
}
