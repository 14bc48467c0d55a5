/*
 * A Spring MVC controller under /admin/dataview that backs the admin page for data views and their
 * groups. It lists them as tree nodes, adds, saves and deletes them, checks that field values are
 * unique, and pastes views or groups into another group. Each JSON handler passes its request
 * parameters to DataviewManager and wraps the outcome in a ResultInfo, so failures are logged and
 * reach the client as a code plus message. The codes are not uniform: most handlers use 1 for
 * success and -1 for failure, the uniqueness checks add 0 for an error, and the paste handlers use
 * 0 for success. The index page and the list-fields handler take their keys, statement and view
 * names from the strings table, which the static initializer fills at class load.
 */
package cn.com.quaralio.dataview;

import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.dataview.bean.DataViewGroup;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据视图统一控制器
 */
@Controller
@RequestMapping("/admin/dataview")
public class DataviewController {

    /**
     * Business layer used by every handler except the index page.
     */
    @Autowired
    private DataviewManager dataviewManager;
    /**
     * Used only by the index page for a direct select into KeyValue rows.
     */
    @Autowired
    private DataviewDao commonDao;

    /**
     * 跳转至数据视图首页
     * @param model
     */
    @RequestMapping("/index.htm")
    public String dataViewHandler(ModelMap model) {
        // Both keys and both values of this two-entry parameter map come from the strings table.
        Map<String, String> param = new HashMap<>();
        param.put(strings[7], strings[5]);
        param.put(strings[2], strings[8]);
        try {
            // Runs the statement named by strings[1] and maps each row to a KeyValue.
            List<KeyValue> result = commonDao.select(strings[1], param, KeyValue.class);
            // The list goes into the model as JSON so the view can embed it directly.
            model.addAttribute(strings[6], StringUtils.serializeToJson(result));
        } catch (Exception e) {
            Log.error(e);
            // On failure a fallback constant goes under the same attribute, so the view always
            // finds it.
            model.addAttribute(strings[6], strings[9]);
        }
        return strings[3];
    }

    /**
     * 获取所有数据视图
     */
    @RequestMapping("/dataviewlist.htm")
    @ResponseBody
    public List<TreeNode> dataviewListHandler() {
        // @ResponseBody serializes the whole tree list as the response body.
        return dataviewManager.getDataviewList();
    }

    /**
     * 添加数据视图
     * @param groupID
     */
    @RequestMapping("add")
    @ResponseBody
    public ResultInfo addDataviewHandler(Integer groupID) {
        // The info starts as success (1) and changes only in the catch block.
        ResultInfo info = new ResultInfo(1);
        try {
            // The new view's TreeNode is returned so the client can insert it without reloading
            // the tree.
            TreeNode bean = dataviewManager.addDataview(groupID);
            info.setData(bean);
        } catch (Exception e) {
            Log.error(e);
            info.setCode(-1);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 删除数据视图
     * @param viewID
     * @param viewName
     */
    @RequestMapping("delete.htm")
    @ResponseBody
    public ResultInfo delDataviewHandler(Integer viewID, String viewName) {
        ResultInfo info = new ResultInfo(1);
        try {
            // Both the id and the name are handed to the manager.
            dataviewManager.deleteDataview(viewID, viewName);
        } catch (Exception e) {
            Log.error(e);
            info.setCode(-1);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 检测vItem对应的字段唯一性
     * @param viewID
     * @param vItem
     * @param value
     */
    @RequestMapping("checkunique.htm")
    @ResponseBody
    public ResultInfo checkUniqueHandler(Integer viewID, String vItem, String value) {
        ResultInfo info = new ResultInfo(1);
        try {
            // There are three outcomes: 1 for valid, -1 for a failed check and 0 when the check
            // itself threw. This lets the client tell a duplicate from an error.
            boolean isOk = dataviewManager.validate(viewID, vItem, value);
            info.setCode(isOk ? 1 : -1);
        } catch (Exception e) {
            Log.error(e);
            info.setCode(0);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 保存数据视图
     * @param viewID
     * @param view
     */
    @RequestMapping("save.htm")
    @ResponseBody
    public ResultInfo saveDataHandler(Integer viewID, Dataview view) {
        // The request parameter fills the id only when the binder left it null. For example, a
        // form without a viewID field but with ?viewID=5 in the URL saves view 5.
        if (view.getViewID()==null) view.setViewID(viewID);
        ResultInfo info = new ResultInfo(1);
        try {
            dataviewManager.updateDataviewBasicInfo(view);
            // The cache refresh comes after the update so that it reloads the values just saved.
            dataviewManager.refreshCache(viewID);
            // The saved view is returned as a tree node so the client can relabel the node in
            // place.
            info.setData(view.toTreeNode());
        } catch (Exception e) {
            Log.error(e);
            info.setCode(-1);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 跳转到列表字段配置
     * @param viewID
     */
    @RequestMapping("listfields")
    public String listFieldsHandler(Integer viewID) {
        // Builds the returned view name by formatting viewID into the template strings[4].
        return String.format(strings[4], viewID);
    }

    /**
     * 添加视图分组
     * @param parentID
     */
    @RequestMapping("addViewGroup")
    @ResponseBody
    public ResultInfo addViewGroup(Integer parentID) {
        ResultInfo info = new ResultInfo(1);
        try {
            // Creates a group under parentID and returns its node for the client tree.
            TreeNode bean = dataviewManager.addViewGroup(parentID);
            info.setData(bean);
        } catch (Exception e) {
            Log.error(e);
            info.setCode(-1);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 保存视图分组
     * @param groupID
     * @param group
     */
    @RequestMapping("saveDataViewGroup.htm")
    @ResponseBody
    public ResultInfo saveDataViewGroup(Integer groupID, DataViewGroup group) {
        // Same fallback as for views: the request id is used only when the bound group has none.
        if (group.getGroupID()==null) group.setGroupID(groupID);
        ResultInfo info = new ResultInfo(1);
        try {
            dataviewManager.updateDataViewGroupInfo(group);
            // Unlike saving a view, no cache refresh follows a group update.
            info.setData(group.toTreeNode());
        } catch (Exception e) {
            Log.error(e);
            info.setCode(-1);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 删除视图分组
     * @param groupID
     * @param viewNames
     */
    @RequestMapping("delViewGroup.htm")
    @ResponseBody
    public ResultInfo delViewGroup(Integer groupID, String viewNames) {
        ResultInfo info = new ResultInfo(1);
        try {
            // The manager receives the group id together with viewNames as one raw string.
            dataviewManager.delViewGroup(groupID, viewNames);
        } catch (Exception e) {
            Log.error(e);
            info.setCode(-1);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 验证视图分组名称重复
     * @param groupID
     * @param vItem
     * @param value
     */
    @RequestMapping("checkuniqueGroup.htm")
    @ResponseBody
    public ResultInfo checkUniqueGroup(Integer groupID, String vItem, String value) {
        ResultInfo info = new ResultInfo(1);
        try {
            boolean isOk = dataviewManager.validateDataViewGroupName(groupID, vItem, value);
            info.setCode(isOk ? 1 : -1);
        } catch (Exception e) {
            Log.error(e);
            info.setCode(0);
            info.setMessage(e.getMessage());
        }
        return info;
    }

    /**
     * 获取数据视图所有字段信息
     * @param request
     */
    @ResponseBody
    @RequestMapping("/getViewFieldSelectInfo.htm")
    public List<Map<String, Object>> getViewFieldSelectInfo(HttpServletRequest request) {
        // Every request parameter is collected into an untyped map and passed through unchanged.
        Map param = ServletUtils.getParameters(request, false);
        return dataviewManager.getViewFieldSelectInfo(param);
    }

    /**
     * 粘贴数据视图信息至数据视图组
     * @param id 数据视图ID
     * @param parentId 目标数据视图组ID
     * @param type 拷贝类型
     */
    @ResponseBody
    @RequestMapping("/pasteDataView.htm")
    public ResultInfo pasteDataView(int id, int parentId, String type) {
        // This starts as failure (-1) and becomes 0 only after the paste returns, which is the
        // reverse of the other handlers' convention.
        ResultInfo result = new ResultInfo(-1);
        try {
            // type selects the kind of copy, and the manager interprets it.
            dataviewManager.pasteDataView(id, parentId, type);
            result.setCode(0);
        } catch (Exception e) {
            Log.error(e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * 粘贴数据视图组信息至数据视图组级别
     * @param id 数据视图组ID
     * @param parentId 目标数据视图组ID
     * @param type 拷贝类型
     */
    @ResponseBody
    @RequestMapping("/pasteDataViewGroup.htm")
    public ResultInfo pasteDataViewGroup(int id, int parentId, String type) {
        ResultInfo result = new ResultInfo(-1);
        // A group pasted onto itself is rejected before the manager is called. It returns -1 with
        // the constant message strings[0].
        if (parentId == id) {
            result.setMessage(strings[0]);
            return result;
        }
        try {
            dataviewManager.pasteDataViewGroup(id, parentId, type);
            result.setCode(0);
        } catch (Exception e) {
            Log.error(e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * A table of ten constants that the static block assigns once. The handlers read it by index.
     */
    private static final String[] strings;

    // 解码字符串常量
    static {
        // decoded receives the ten results, and count is the next free slot.
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        // chunkLength is the length of the chunk being read. Later lengths are read from the
        // source character that follows each chunk.
        char chunkLength = '\u0013';
        // offset starts at -1 because it is incremented before the first substring is taken.
        int offset = -1;
        outer: while (true) {
            int key = 69;
            offset++;
            String chunk = source.substring(offset, offset + chunkLength);
            // mode -1 marks the first source. After that source is used up, the block switches to
            // a second source with key 58 and mode 0.
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int checkEnd;
                // A chunk of zero or one characters skips the XOR pass and is stored as it is.
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        int remaining = limit;
                        char[] bufferRef = buffer;
                        int keyRef = currentKey;
                        limit = remaining;
                        // Once pos reaches the chunk length, the transformed characters are
                        // interned and stored in the next slot.
                        if (remaining <= pos) {
                            String value = new String(buffer).intern();
                            int end = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        break;
                                    }
                                    // The table is published only when the mode-0 source has no
                                    // characters left.
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        continue outer;
                                    }
                                    // When the first source ends, the state is reset for the
                                    // second source, and control falls through to the key 58 setup
                                    // below.
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\f';
                                    offset = -1;
                                    break;
                            }
                            key = 58;
                            offset++;
                            chunk = source.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = buffer;
                    int index = pos;
                    while (true) {
                        char[] out = target;
                        int at = index;
                        int k = xorKey;
                        char ch = target[index];
                        int mask;
                        // The mask repeats every seven character positions and is combined with
                        // the current key.
                        switch (pos % 7) {
                            case 0:
                                mask = 46;
                                break;
                            case 1:
                                mask = 83;
                                break;
                            case 2:
                                mask = 8;
                                break;
                            case 3:
                                mask = 54;
                                break;
                            case 4:
                                mask = 21;
                                break;
                            case 5:
                                mask = 99;
                                break;
                            default:
                                mask = 73;
                                break;
                        }
                        // Each character is transformed in place, so buffer ends up holding the
                        // result.
                        out[at] = (char) (ch ^ (k ^ mask));
                        pos++;
                        // With a nonzero key, control returns to the end check after every
                        // character.
                        if (currentKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = currentKey;
                        target = buffer;
                        index = currentKey;
                    }
                }
            }
        }
    }
}
