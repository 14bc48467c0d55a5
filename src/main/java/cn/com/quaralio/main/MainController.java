/*
 * Routes the main-page HTTP requests of a Spring MVC application to MainManager, AdminManager,
 * WorkflowManager and DataviewManager, and turns their results into views, JSON, Excel files or
 * merged script and style text. Every literal it uses is read by index from the STRINGS table,
 * which the static block fills before it sets TEMP_FOLDER and the mapper's date format, because
 * both of those read from the table. TEMP_FOLDER is shared state: commonFileUpload saves files
 * there, and the Excel import and export endpoints read them back by name through resolveTempFile.
 * Most handlers take the logged-on human ID from ServletUtils rather than from request parameters.
 */
package cn.com.quaralio.main;

import cn.com.quaralio.admin.AdminManager;
import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.dataview.DataviewManager;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.main.bean.DataImportGroup;
import cn.com.quaralio.main.bean.Dataimport;
import cn.com.quaralio.main.bean.PreferenceInfo;
import cn.com.quaralio.main.bean.ProxyHumanInfo;
import cn.com.quaralio.main.bean.Shortcut;
import cn.com.quaralio.util.ExcelUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.workflow.WorkflowManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

// 主页各功能的Java代码
@Controller
public class MainController {
    /**
     * Single shared mapper, configured once in the static block; getProxyHumans uses it to write
     * JSON straight to the response writer.
     */
    private static final ObjectMapper mapper;
    /**
     * Always ends with the platform separator, so a bare file name can be appended directly.
     */
    private static final String TEMP_FOLDER; // 临时文件存放文件夹
    // 编码存放的字符串常量表
    private static final String[] STRINGS;
    static {
        // The highest index read anywhere below is 111, so the table must hold at least 112
        // entries. The second unpack call starts at the count returned by the first, so its
        // entries follow the first batch with no gap.
        String[] strings = new String[112];
        int count = unpack("", 23, 79, strings, 0);
        unpack("", 11, 6, strings, count);
        STRINGS = strings;
        mapper = new ObjectMapper();
        // Built after STRINGS is filled, because the property name and the date pattern on the
        // next line both come from the table.
        TEMP_FOLDER = System.getProperty(STRINGS[48]) + File.separator;
        mapper.setDateFormat(new SimpleDateFormat(STRINGS[43]));
    }
    /**
     * The four managers below are injected by Spring; handlers call them directly and hold no
     * per-request state in fields.
     */
    @Autowired
    private MainManager mainManager;
    @Autowired
    private AdminManager adminManager;
    // 用于启动工作流
    @Autowired
    private WorkflowManager wfManager;
    @Autowired
    private DataviewManager dataviewManager;

    /**
     * 解出打包在一起的字符串常量，第一段的长度由参数给出，以后每段之前的一个字符是该段的长度
     * 
     * @return 解出后字符串常量表中已填入的个数
     */
    private static int unpack(String packed, int firstLength, int mask, String[] target, int start) {
        // Writes into target from index start onward; the caller must size target to hold every
        // segment, or the store throws ArrayIndexOutOfBoundsException.
        int count = start;
        int pos = 0;
        int length = firstLength;
        while (true) {
            // The segment must fit inside packed, or substring throws
            // StringIndexOutOfBoundsException.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // i restarts at 0 for each segment, so the key cycle from keyAt is aligned to the
                // start of every segment, not to the whole packed string.
                chars[i] = (char) (chars[i] ^ (mask ^ keyAt(i)));
            }
            // Interning makes equal decoded entries share one String instance.
            target[count++] = new String(chars).intern();
            pos += length;
            // Stops as soon as the end is reached, so no length character follows the last
            // segment. For example, a packed string of 5 characters with firstLength 2 gives
            // segment [0,2), a length character at 2 with value 2, segment [3,5), and then returns
            // start + 2.
            if (pos >= packed.length()) {
                return count;
            }
            // The length is the raw char value, so a single segment can be at most 65535
            // characters long.
            length = packed.charAt(pos);
            pos++;
        }
    }

    // 取得临时文件夹中的文件，文件必须位于临时文件夹之内
    private static File resolveTempFile(String fileName) throws IOException {
        // Both paths are made canonical first, so "..", "." and symbolic links are resolved before
        // the containment check. For example, "../x" resolves to the parent of the temp folder and
        // is rejected.
        File base = new File(TEMP_FOLDER).getCanonicalFile();
        File file = new File(TEMP_FOLDER + fileName).getCanonicalFile();
        // Path.startsWith compares whole name elements, so a sibling folder whose name merely
        // begins with the temp folder's name does not pass.
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("File is outside the temp folder: " + fileName);
        }
        return file;
    }

    // 字符串常量解码时按位置循环使用的值
    private static int keyAt(int index) {
        // The values repeat with period 7, so index 7 gets the same value as index 0, and index 8
        // the same as index 1.
        switch (index % 7) {
            case 0:
                return 105;
            case 1:
                return 49;
            case 2:
                return 102;
            case 3:
                return 117;
            case 4:
                return 96;
            case 5:
                return 12;
            default:
                return 44;
        }
    }

    // 跳转到自定义对象对应的功能页面
    @RequestMapping(value = "/view/info.htm")
    public String objInfoHandler(HttpServletRequest request, String objType, ModelMap model) {
        // A format pattern that takes the record ID found below.
        String viewName = STRINGS[54];
        // 根据登录用户定位页面ID
        int humanID = ServletUtils.getLogonHumanID(request);
        int recID = mainManager.getRecID(humanID, objType);

        // -1 means the manager found no record for this user and objType. The model then gets a
        // message, and the returned view name is the context path plus a fixed page.
        if (recID == -1) {
            model.put(STRINGS[75], STRINGS[35]);
            return request.getContextPath() + STRINGS[50];
        } else {
            return String.format(viewName, recID);
        }
    }

    // 启动工作流，直接从工作流跳转过来处理事项
    @RequestMapping(value = "/work/sj.htm")
    public ModelAndView sjDirectHandler(HttpServletRequest request, Integer bizID, @RequestParam(defaultValue = "") String listID, @RequestParam(defaultValue = "") String appCode) {
        ModelAndView mv = new ModelAndView();
        KeyValue humanInfo = ServletUtils.getLogonHumanInfo(request);

        String redirect = null;
        String url = null;
        // 获取定位页签的参数
        String locateParam = request.getParameter(STRINGS[42]);
        // A missing or blank parameter falls back to a fixed default; the include.htm handler
        // applies the same default to the session value.
        if (StringUtils.isBlank(locateParam)) locateParam = STRINGS[41];
        try {
            // Only a positive bizID starts a workflow. A null or non-positive bizID goes to the
            // else branch, and its value (for example "null" or "0") is appended to the message.
            if (bizID != null && bizID > 0) {
                Map<String, Object> data = wfManager.startWorkflow(bizID, Integer.valueOf(humanInfo.getKey()), null);
                // A negative value under this key in the returned map signals that the start
                // failed; its message falls back to a fixed text when absent.
                if (ValueUtils.getInt(data.get(STRINGS[94]), 0) < 0) {
                    // 启动工作流错误
                    redirect = ValueUtils.getString(data.get(STRINGS[82]), STRINGS[58]);
                } else {
                    int hasFlow = ValueUtils.getInt(data.get(STRINGS[7]), 0);
                    // The pattern takes three arguments in this order: the record ID from the
                    // workflow result, the locate parameter and appCode.
                    url = String.format(STRINGS[9], data.get(STRINGS[39]), locateParam, appCode);
                    // With no flow and no listID, listID becomes 101. Because 101 is greater than
                    // 100, the check below keeps hasFlow at 0.
                    if (hasFlow == 0 && StringUtils.isBlank(listID)) listID = String.valueOf(101);
                    if (StringUtils.isNotBlank(listID)) {
                        // 选择指定几个页签进行显示
                        url += STRINGS[92] + listID;
                        // 指定的listID大于100时，按无流程处理
                        if (Integer.parseInt(listID) > 100)  hasFlow = 0;
                    }
                    url += STRINGS[33] + hasFlow;
                    // The model gets a copy of the URL with the pattern removed, while the view
                    // name set at the end keeps the unmodified URL.
                    mv.addObject(STRINGS[12], url.replaceAll(STRINGS[96], ""));
                }
            } else {
                redirect = STRINGS[11] + bizID;
            }
        } catch (Exception e) {
            Log.error(e);
            redirect = STRINGS[2];
        }
        // Every failure path replaces the target with the common message page and passes the
        // message through the model.
        if (redirect != null) {
            url = request.getContextPath() + STRINGS[50];
            mv.addObject(STRINGS[75], redirect);
        }
        mv.setViewName(url);
        return mv;
    }

    // 执行指定的存储过程
    @ResponseBody
    @RequestMapping("/work/executeProcedure.htm")
    public Map<String, Object> executeProcedure(String recid, String procname, String uuid, HttpServletRequest request) {
        // The user ID comes from the session, not from the request parameters.
        return mainManager.executeProcedure(recid, procname, uuid, ServletUtils.getLogonHumanID(request));
    }

    // 运行一个脚本，脚本经两次Base64编码传入，结果返回到调用界面中显示
    @ResponseBody
    @RequestMapping(value = "/runScript.htm")
    public List<Object> runScript(String script) {
        // The script arrives Base64-encoded twice and is decoded both times before it reaches the
        // manager. Its result list goes back to the caller as JSON.
        String decodeSql = cn.com.quaralio.util.StringUtils.decodeBase64Twice(script);
        List<Object> rst = mainManager.runScript(decodeSql);

        return rst;
    }

    // 按sqlID安全执行脚本，参数取自请求
    @ResponseBody
    @RequestMapping(value = "/runSafeScript.htm")
    public List<Object> runSafeScript(Integer sqlID, HttpServletRequest request) {
    	// All request parameters, including sqlID itself, are gathered into a map and handed to
    	// the manager together with sqlID.
    	Map<String, Object> parameters = ServletUtils.getParameters(request, false);
    	return mainManager.runSafeScript(sqlID, parameters);
    }

    // 输出为Excel，直接生成Excel
    @RequestMapping("/exportExcel.htm")
    public void exportExcel(String viewName, String whereExpr, String fileName, String fieldNames, String fieldTitles, HttpServletResponse response) throws Exception {
        // 根据视图名获取到所有数据
        List<Map<String, Object>> list = mainManager.getViewData(viewName, whereExpr);
        // Content type and headers are set before any workbook bytes are written, because headers
        // cannot change once the body has started.
        response.setContentType(STRINGS[105]);
        // 转换文件名的编码，保证弹出窗口中的文件名不乱码
        response.setHeader(STRINGS[86], STRINGS[30] + new String(fileName.getBytes(STRINGS[76]), STRINGS[74]) + "");
        HSSFWorkbook workbook = new HSSFWorkbook();
        // 把文件名作为sheet名
        String sheetName = FilenameUtils.getBaseName(fileName);
        // 创建表格的表头
        List<List<Map<String, Object>>> sheets = new ArrayList<List<Map<String, Object>>>(); // 多sheet
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
        // 当fields为空字符串时，取第一条记录所有字段
        if (StringUtils.isBlank(fieldNames)) {
        	fieldNames = StringUtils.join(list.get(0).keySet(), "");
        	fieldTitles = fieldNames;
        }
        String[] arrNames = fieldNames.split("");
        // arrTitles must have at least as many elements as arrNames, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        String[] arrTitles = fieldTitles.split("");
        for (int i = 0; i < arrNames.length; i++) {
            // 表头由字段名和标题组成
            Map<String, Object> field = new HashMap<String, Object>();
            // Each column description is a map holding the field name, its title, a false flag and
            // two settings of 1, in the form ExcelUtils.makeSheet expects.
            field.put(STRINGS[106], arrNames[i]);
            field.put(STRINGS[68], arrTitles[i]);
            field.put(STRINGS[77], false);
            field.put(STRINGS[53], 1);
            field.put(STRINGS[52], 1);
            fields.add(field);
        }
        // Only one header definition is added, so the workbook has one sheet named after the file.
        sheets.add(fields);
        ExcelUtils.makeSheet(workbook, sheetName, sheets, list, null);
        // The workbook is streamed straight to the response; nothing is stored on disk.
        workbook.write(response.getOutputStream());
    }
    // 导入Excel用于更新数据
    /**
     * 
     * @param fileName  导入的文件的文件名(临时目录中)
     * @param tableName 目标表名
     * @param spName    自定义的导入过程
     * @param skipRows  要跳过的行
     * @param addRowNum 为1时在导入时增加行号
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("/importExcel.htm")
    public ResultInfo importExcel(String fileName, String tableName, String spName, @RequestParam(defaultValue = "1") Integer skipRows,
            @RequestParam(defaultValue = "0") Integer addRowNum) throws IOException {
        // resolveTempFile rejects names that resolve outside the temp folder before any file is
        // opened.
        InputStream input = new FileInputStream(resolveTempFile(fileName));
        List<List<Object>> list = ExcelUtils.readWorkbook(input);
        input.close();
        // Only an addRowNum of exactly 1 turns row numbering on; 0, 2 or any other value leaves it
        // off. skipRows defaults to 1 when not sent.
        mainManager.importExcel(list, tableName, spName, skipRows, addRowNum.intValue() == 1);

        // Code 0 is returned whenever the import returns normally; any exception propagates to
        // Spring instead of producing a failure code.
        return new ResultInfo(0);
    }

    // 导入任意格式的Excel
    /**
     * 
     * @param fileName  导入的文件的文件名(临时目录中)
     * @param spName    自定义的导入过程
     * @param args      传给导入过程的参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/impAnyExcel.htm")
    public ResultInfo impAnyExcel(String fileName, String spName, String args) throws Exception {
        // The manager receives the resolved full path, not the raw name from the request.
        String srcFileName = resolveTempFile(fileName).getPath();
        return mainManager.importAnyExcel(srcFileName, spName, args);
    }

    // 按模板导出任意格式的Excel
    @ResponseBody
    @RequestMapping("/expAnyExcel.htm")
    public void expAnyExcel(String template, String spName, Integer recID, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The manager receives both the raw template name and the resolved path inside the temp
        // folder.
        String srcFileName = resolveTempFile(template).getPath();
        int humanID = ServletUtils.getLogonHumanID(request);
        ResultInfo resultInfo = mainManager.expAnyExcel(template, spName, srcFileName, recID, humanID);
        // On code 0 the file at the resolved path is streamed back. Any other code sends only
        // status 500 with no body.
        if (resultInfo.getCode() == 0) {
            ServletUtils.writeFileToResponse(response, srcFileName);
        } else {
            response.setStatus(500);
        }
    }

    // 整合css和js或者其它文件，集中输出，以减少传输次数
    @RequestMapping(value = "/include.htm")
    public void merge(String files, String type, String page, HttpServletRequest request, HttpServletResponse response) {
        String[] urls = files.split(""); // 要合并的文件
        // 获取项目的文件路径
        String realPath = request.getSession().getServletContext().getRealPath("");
        try {
            // The canonical root is used both to build file paths and for the prefix check inside
            // the output loop.
            String canonicalPath = new File(realPath).getCanonicalPath();
            Writer out = response.getWriter();
            // type selects between two sets of fixed includes, header values and preambles; every
            // non-matching type, including null, takes the second set.
            boolean isWeb = STRINGS[85].equals(type);
            String browserModel = isWeb ? STRINGS[15] : STRINGS[40];
            response.addHeader(STRINGS[34], browserModel + STRINGS[70]);
            long maxModifyTime = 0L;
            List<String> contents = new ArrayList<String>();
            // The fixed includes are added only when page is given, and always ahead of the
            // requested files so that those can depend on them.
            if (page != null) {
                if (isWeb) {
                    HttpSession session = request.getSession();
                    Object locateParam = session.getAttribute(STRINGS[42]);
                    if (locateParam == null) locateParam = STRINGS[41];
                    // The first web include is built from the session's locate value, which falls
                    // back to the same default as in sjDirectHandler.
                    contents.add(STRINGS[47] + locateParam + STRINGS[111]);
                    contents.add(STRINGS[61]);
                    contents.add(STRINGS[65]);
                    contents.add(STRINGS[36]);
                    contents.add(STRINGS[107]);
                    if (ServletUtils.isMobileRequest(request)) contents.add(STRINGS[24]);
                } else {
                    contents.add(STRINGS[8]);
                    contents.add(STRINGS[69]);
                    contents.add(STRINGS[22]);
                    contents.add(STRINGS[91]);
                    contents.add(STRINGS[13]);
                    contents.add(STRINGS[62]);
                    if (ServletUtils.isMobileRequest(request)) contents.add(STRINGS[72]);
                }
            }
            // Requested files follow the fixed includes, in the order given.
            contents.addAll(Arrays.asList(urls));
            // 先获取到最大的更新时间
            for (String content : contents) {
                File file = new File(canonicalPath + content);
                if (file.exists() && file.isFile()) maxModifyTime = Math.max(maxModifyTime, file.lastModified());
            }
            // 获得自定义页面
            Map<String, Object> customPage = mainManager.getCustomPage(page);
            if (customPage != null) {
                // The stored value under this key must be a Date, or the cast throws and the outer
                // catch ends the request.
                maxModifyTime = Math.max(maxModifyTime, ((Date) customPage.get(STRINGS[23])).getTime());
                if (!isWeb) {
                    Object extraUrls = customPage.get(STRINGS[26]);
                    // 自定义元素在最后引入页面
                    if (extraUrls != null) contents.addAll(Arrays.asList(((String) extraUrls).split("")));
                }
            }
            // A false return ends the request here without writing any content.
            if (!ServletUtils.checkHeaderCache(1L, maxModifyTime, request, response)) {
                return; // 未变更，则返回
            }
            // 文件内容中要替换为文件所在路径的标记
            String pathMark = STRINGS[95];
            // A preamble is written before any file content: in web mode it uses a system property
            // with a fixed fallback, and otherwise it uses the context path and a servlet-context
            // attribute.
            if (isWeb) {
                String sysProperty = ServletUtils.getSysProperty(request, STRINGS[29]);
                if (sysProperty == null) sysProperty = STRINGS[57];
                IOUtils.write(STRINGS[67] + sysProperty + STRINGS[100], out);
            } else {
                ServletContext context = request.getSession().getServletContext();
                IOUtils.write(STRINGS[110] + request.getContextPath() + STRINGS[55], out);
                IOUtils.write(STRINGS[59] + context.getAttribute(STRINGS[88]) + STRINGS[64], out);
            }
            for (String url : contents) {
                // Only entries with one of the two allowed suffixes are written; other entries are
                // ignored, although they still count toward the modification time above.
                if (!url.endsWith(STRINGS[25]) && !url.endsWith(STRINGS[99])) continue;
                try {
                    File file = new File(canonicalPath + url);
                    // The canonical path of each entry must begin with the canonical root string.
                    // Entries that fail are logged and skipped.
                    if (!file.getCanonicalPath().startsWith(canonicalPath)) {
                        Log.error(STRINGS[19] + file.getCanonicalPath() + STRINGS[6] + canonicalPath);
                        continue;
                    }
                    // In non-web mode the file is copied unchanged, with no path-mark replacement.
                    if (!isWeb) {
                        InputStream fs = new FileInputStream(file);
                        IOUtils.copy(fs, out, STRINGS[16]);
                        fs.close();
                    } else {
                        // 文件不存在时，按规则改写路径后再查找
                        if (!file.exists()) {
                            if (url.matches(STRINGS[78])) {
                                url = url.replaceAll(STRINGS[80], STRINGS[41]);
                                file = new File(canonicalPath + url);
                            } else if (url.endsWith(STRINGS[1])) {
                                adminManager.refreshCustomStyle();
                            } else if (url.indexOf(STRINGS[103]) != -1) {
                                url = url.replaceAll(STRINGS[103], STRINGS[89]);
                                file = new File(canonicalPath + url);
                            }
                        }
                        // The directory part drops the leading slash and keeps the trailing one.
                        // For example, "/js/app/main.js" gives "js/app/", which is inserted
                        // between the two fixed parts.
                        String template = FileUtils.readFileToString(file, STRINGS[16]).replaceAll(pathMark, STRINGS[83] + url.substring(1, url.lastIndexOf('/') + 1) + STRINGS[66]);
                        IOUtils.write(template, out);
                    }
                    // A newline separates each merged file from the next.
                    out.write("\n");
                } catch (Exception e) {
                    System.err.println(STRINGS[10] + url);
                }
            }
            // The custom page's own content is written last: one field for web mode, another for
            // the other mode.
            if (customPage != null) {
                Object content = isWeb ? customPage.get(STRINGS[14]) : customPage.get(STRINGS[44]);
                if (content != null) out.write(content.toString());
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按查询结果加载列表模式
    @RequestMapping("/query/querylist.htm")
    public ModelAndView queryListHandler(String g, String q, @RequestParam(defaultValue="101") Integer listID, HttpServletRequest request, Integer appID) {
        ModelAndView mv = new ModelAndView();
        // The path still holds a format placeholder, which the branches below fill in.
        String viewPath = STRINGS[104] + listID + STRINGS[20];

        Integer humanID = ServletUtils.getLogonHumanID(request);
        List<Map<String, Object>> list = null;
        try {
            // A lookup failure leaves list null, which is handled the same way as an empty result.
            list = mainManager.getQueryList(g, q, humanID, appID);
        } catch (Exception e) {
            Log.error(e);
        }
        // The request's query string, with a pattern removed, is passed on either in the view path
        // or in the model.
        String paramString = request.getQueryString().replaceAll(STRINGS[56], "");
        // With no results the placeholder becomes 1. With exactly one result it takes that row's
        // field, defaulting to 1, and the query string is appended after '&'. With several results
        // a fixed list view gets appID, the rows and the query string.
        if (list == null || list.isEmpty()) {
            viewPath = String.format(viewPath, 1);
        } else if (list.size() == 1) {
            // 根据查询出的唯一记录确定最终页面
            viewPath = String.format(viewPath, ValueUtils.getInt(list.get(0).get(STRINGS[21]), 1)) + '&' + paramString;
        } else {
            viewPath = STRINGS[98];
            mv.addObject(STRINGS[28], appID);
            mv.addObject(STRINGS[60], list);
            mv.addObject(STRINGS[101], paramString);
        }
        mv.setViewName(viewPath);
        return mv;
    }
    // 使用树形结构实现信息的查询
    @ResponseBody
    @RequestMapping("/query/queryTree.htm")
    public List<TreeNode> queryTreeHandle(String g, String q, HttpServletRequest request, Integer appID) {
        Integer humanID = ServletUtils.getLogonHumanID(request);
        List<TreeNode> list = mainManager.queryTreeHandle(g, q, humanID, appID);
        // Groups left empty after the user's filtering are removed before the tree is returned.
        return ServletUtils.removeEmptyGroup(list, STRINGS[45]);
    }

    // 个人工作设置页面入口
    @RequestMapping(value = "/personalSet/index.htm")
    public String indexHandler(HttpServletRequest request, String appCode, ModelMap mm) {
        Integer logonHumanID = ServletUtils.getLogonHumanID(request); // 取得登录人ID
        // Read once and passed to the page under the same key it was read with.
        String sysProperty = ServletUtils.getSysProperty(request, STRINGS[31]);
        // 按应用获取指定的要加载项目
        Application application = ServletUtils.getApplication(request, appCode);
        // When no application matches appCode, the page simply lacks this attribute.
        if (application != null) {
        	String paramValue = application.getParam(STRINGS[63]);
        	mm.addAttribute(STRINGS[63], paramValue);
        }

        mm.addAttribute(STRINGS[81], logonHumanID); // 当前登录人ID
        mm.addAttribute(STRINGS[31], sysProperty);
        // The view name is a fixed table entry.
        return STRINGS[0];
    }

    // 获取要被代理的所有人的列表
    @RequestMapping("/personalSet/getProxyHumans.htm")
    public void getProxyHumans(Integer appID, Integer partID, HttpServletRequest request, HttpServletResponse response) {
        PrintWriter out = null;
        try {
            // The result is written as JSON directly to the writer. On any error it is only
            // logged, and the response body may be empty or partial.
            Map<String, Object> result = mainManager.getProxyHumans(appID, partID);
            out = response.getWriter();
            mapper.writeValue(out, result);
        } catch (Exception e) {
            Log.error(e);
        } finally {
            // out is null when the failure happened before the writer was obtained, so the writer
            // is closed only if it was opened.
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    // 添加被代人用的页面,找出可要代理的被代人。
    @RequestMapping("/personalSet/proxyHuman2Add.htm")
    public String proxyHuman2Add(HttpServletRequest request, ModelMap mm) {
        Human logonHuman = ServletUtils.getLogonHuman(request);
        String cantonCode = "";
        // The canton code from the session user takes priority. Otherwise the manager looks it up,
        // and on failure the code stays an empty string.
        if (logonHuman.getCantonCode() != null) {
            cantonCode = logonHuman.getCantonCode();
        } else {
            try {
                cantonCode = mainManager.getCurrentCantonCode(logonHuman.getHumanID());
            } catch (Exception e) {
                Log.error(e);
            }
        }
        mm.addAttribute(STRINGS[84], logonHuman.getUnitID());
        mm.addAttribute(STRINGS[49], cantonCode);
        return STRINGS[32];
    }

    @ResponseBody
    @RequestMapping("/personalSet/getHumans4Select.htm")
    public List<TreeNode> getHumans4Select(Integer appID, Integer partID, Integer scope, String cantonCode, String humanName, String unitName) {
        // A plain pass-through of all the filter parameters to the manager.
        return mainManager.getHumans4Select(appID, partID, scope, cantonCode, humanName, unitName);
    }

    @ResponseBody
    @RequestMapping("/personalSet/addProxyHumans.htm")
    public ResultInfo addProxyHumans(Integer appID, Integer partID, String proxyHumanIDs) {
        // The result starts at -1 and becomes 0 only after the manager returns without throwing.
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            mainManager.addProxyHumans(appID, partID, proxyHumanIDs);
            resultInfo.setCode(0);
        } catch (Exception e) {
            Log.error(e);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/personalSet/saveProxyHumanInfo.htm")
    public ResultInfo saveProxyHumanInfo(ProxyHumanInfo proxyHumanInfo, HttpServletRequest request) {
        ResultInfo resultInfo = new ResultInfo(-1);
        // Only the logged-on user may save their own proxy settings. Integer.equals returns false
        // for a null humanID, so a missing ID is also rejected with -1.
        if (!Integer.valueOf(ServletUtils.getLogonHumanID(request)).equals(proxyHumanInfo.getHumanID())) {
            return resultInfo;
        }
        try {
            mainManager.saveProxyHumanInfo(proxyHumanInfo);
            resultInfo.setCode(0);
        } catch (Exception e) {
            Log.error(e);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/personalSet/deleteProxyHuman.htm")
    public ResultInfo deleteProxyHuman(Integer appID, Integer humanID, Integer proxyHumanID, HttpServletRequest request) {
        ResultInfo resultInfo = new ResultInfo(-1);
        // The same owner check as saveProxyHumanInfo: the humanID parameter must equal the session
        // user's ID.
        if (!Integer.valueOf(ServletUtils.getLogonHumanID(request)).equals(humanID)) {
            return resultInfo;
        }
        try {
            mainManager.deleteProxyHuman(appID, humanID, proxyHumanID);
            resultInfo.setCode(0);
        } catch (Exception e) {
            Log.error(e);
        }
        return resultInfo;
    }

    // 获取导航项目列表，并去掉其中的空分组
    @ResponseBody
    @RequestMapping("/personalSet/getNavItemList.htm")
    public List<TreeNode> getNavItemList(Integer appID, Integer partID) {
        List<TreeNode> list = mainManager.getNavItemList(appID, partID);
        // The return value of removeEmptyGroup is ignored here, and the original list reference is
        // returned; queryTreeHandle returns the call's result instead.
        ServletUtils.removeEmptyGroup(list, STRINGS[45]);
        return list;
    }

    @ResponseBody
    @RequestMapping("/personalSet/getCheckedNavItems.htm")
    public List<Integer> getCheckedNavItems(Integer appID, Integer humanID, Integer proxyHumanID) {
        return mainManager.getCheckedNavItems(appID, humanID, proxyHumanID);
    }

    @ResponseBody
    @RequestMapping("/personalSet/activateProxyHuman.htm")
    public ResultInfo activateProxyHuman(Integer appID, Integer humanID, Integer proxyHumanID, HttpServletRequest request) {
        // The owner check matches the other proxy handlers. Unlike them, an exception from
        // activation is not caught and propagates.
        if (!Integer.valueOf(ServletUtils.getLogonHumanID(request)).equals(humanID)) {
            return new ResultInfo(-1);
        }
        mainManager.activateProxyHuman(appID, humanID, proxyHumanID);
        return new ResultInfo(0);
    }

    // 获取主页上的个人偏好设置
    @ResponseBody
    @RequestMapping("/personalSet/getPreferencesDefList.htm")
    public ResultInfo getPreferencesDefList(HttpServletRequest request) {
        Integer logonHumanID = ServletUtils.getLogonHumanID(request);
        // The manager fills the passed-in result object itself.
        ResultInfo result = new ResultInfo();
        mainManager.getPreferencesDefList(logonHumanID, result);
        return result;
    }

    // 保存"个人偏好设置"
    @ResponseBody
    @RequestMapping("/personalSet/savePreferenceInfo.htm")
    public ResultInfo savePreferenceInfo(PreferenceInfo preferenceInfo, HttpServletRequest request) {
        // Starts at -1; the manager sets the final code on the passed-in object.
        ResultInfo resultInfo = new ResultInfo(-1);
        Integer logonHumanID = ServletUtils.getLogonHumanID(request);
        mainManager.savePreferenceInfo(preferenceInfo, logonHumanID, resultInfo);
        return resultInfo;
    }

    // 跳转到数据导入页面
    @RequestMapping(value = "/dataimp/dataImp.htm")
    public String execImpHandler(Integer impID, ModelMap model, HttpServletRequest request) throws Exception {
        int humanID = ServletUtils.getLogonHumanID(request);
        // 获取数据导入实体
        Dataimport data = mainManager.getDataById(impID);
        String dataJson = cn.com.quaralio.util.StringUtils.serializeToJson(data);
        // 根据实体数据获取视图ID,获取导入字段列表,获取查询的字段列表
        int viewID = data.getViewid();
        List<Map<String, Object>> listFields = mainManager.getListFields(viewID);
        // Query fields come from DataviewManager and depend on the logged-on user, while the list
        // fields come from MainManager and depend only on the view.
        List<Map<String, Object>> fields = dataviewManager.getQueryFieldList(viewID, humanID);
        String listJson = cn.com.quaralio.util.StringUtils.serializeToJson(listFields);
        // 传给JSP页面
        model.put(STRINGS[46], listFields);
        model.put(STRINGS[37], viewID);
        model.put(STRINGS[73], fields);
        // A blank serialization is replaced by a fixed default before it reaches the page.
        if (StringUtils.isBlank(dataJson)) dataJson = STRINGS[51];
        model.put(STRINGS[90], dataJson);
        model.put(STRINGS[4], listJson);

        // The query fields go to the page twice: as the list above and here as JSON text.
        model.put(STRINGS[71], cn.com.quaralio.util.StringUtils.serializeToJson(fields));
        model.put(STRINGS[5], data.getMultiselect());
        model.put(STRINGS[93], data.getInitData());
        return STRINGS[108];
    }
    // 支持带权限及过滤模式的查询
    @ResponseBody
    @RequestMapping(value = "/dataimp/getDataset.htm")
    public Map<String, Object> getDataset(Integer viewID, String queryKey, String queryValue, String queryMeta, @RequestParam(defaultValue = "") String keys, Integer page, Integer rows, Integer recID, String uuid, HttpServletRequest request) {
        // 根据视图取得数据
        Integer humanID = ServletUtils.getLogonHumanID(request);
        Dataview dataview = dataviewManager.loadDataview(viewID);
        // Keys in this map are matched without regard to case, so lookups in the manager do not
        // depend on capitalization.
        Map<String, Object> formInfo = new LinkedCaseInsensitiveMap<Object>();
        formInfo.put(STRINGS[38], humanID);
        formInfo.put(STRINGS[39], recID);
        formInfo.put(STRINGS[109], uuid);
        return mainManager.getDataset(dataview, queryMeta, page, rows, queryKey, queryValue, keys, humanID, formInfo);
    }

    @ResponseBody
    @RequestMapping(value = "/dataimp/imp.htm")
    public ResultInfo impHandler(String uniqueID, String procName, Integer impID, Integer impType, @RequestParam(defaultValue = "-1") Integer recID, @RequestParam(defaultValue = "") String uuid, HttpServletRequest request) throws Exception {
        ResultInfo resultInfo = null;
        Integer humanID = ServletUtils.getLogonHumanID(request);
        // When impType is not sent, both the type and the procedure name come from the stored
        // definition, overriding any procName in the request.
        if (impType == null) {
            Dataimport dataimp = mainManager.getDataById(impID);
            impType = dataimp.getDataimportType();
            procName = dataimp.getProcName();
        }
        // ETL及ETL后的更新
        if (impType == 2) {
            List etls = cn.com.quaralio.util.StringUtils.parseJSON(request.getParameter(STRINGS[87]), List.class);
            resultInfo = mainManager.runETL(impID, etls, humanID, recID);
        }
        // 如果指定了真实的存储过程，则执行导入过程
        if (StringUtils.isNotBlank(procName) && !STRINGS[79].equals(procName)) resultInfo = mainManager.execDataImp(uniqueID, procName, humanID, recID, uuid);
        return resultInfo;
    }

    /** 显示导入管理界面 **/
    @RequestMapping("/admin/dataimport/index.htm")
    public String dataViewHandler(ModelMap model) {
        // Returns a fixed view name; the model is not filled.
        return STRINGS[18];
    }

    /** 查看导入列表 **/
    @RequestMapping("/admin/dataimport/dataimportList.htm")
    @ResponseBody
    public List<TreeNode> dataimportListHandler() {
        return mainManager.getDataimportList();
    }

    /**
     * 添加导入
     * @param groupID
     * @return
     */
    @RequestMapping("/admin/dataimport/add.htm")
    @ResponseBody
    public ResultInfo addDataviewHandler(int groupID) {
        // Code 1 means success. A failure sets -1 and a fixed message, and the new record's data
        // is returned only on success.
        ResultInfo resultInfo = new ResultInfo(1); // 用一个值表示成功添加
        try {
            resultInfo.setData(mainManager.addDataimport(groupID));
        } catch (Exception e) {
            Log.error(e);
            resultInfo.setCode(-1);
            resultInfo.setMessage(STRINGS[97]);
        }
        return resultInfo;
    }
    /**
     * 添加导入分组
     * @param parentID
     * @return
     */
    @RequestMapping("/admin/dataimport/addDataGroup.htm")
    @ResponseBody
    public ResultInfo addDataGroupHandler(int parentID) {
        // Same result convention as adding an import: 1 on success, -1 with a fixed message on
        // failure.
        ResultInfo resultInfo = new ResultInfo(1); // 用一个值表示成功添加
        try {
            resultInfo.setData(mainManager.addDataGroup(parentID));
        } catch (Exception e) {
            Log.error(e);
            resultInfo.setCode(-1);
            resultInfo.setMessage(STRINGS[17]);
        }
        return resultInfo;
    }
    @RequestMapping("/admin/dataimport/delDataGroup.htm")
    @ResponseBody
    public ResultInfo delDataGroup(int groupID) {
        // Success is reported as 1 here, not 0 as in the personal-settings handlers.
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            mainManager.delDataGroup(groupID);
            resultInfo.setCode(1);
        } catch (Exception e) {
            Log.error(e);
        }
        return resultInfo;
    }
    @RequestMapping("/admin/dataimport/saveDataGroup.htm")
    @ResponseBody
    public ResultInfo saveDataGroup(@RequestBody DataImportGroup dataImportGroup) {
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            // The code is whatever the manager returns; -1 remains only if it throws.
            resultInfo.setCode(mainManager.saveDataGroup(dataImportGroup));
        } catch (Exception e) {
            Log.error(e);
        }
        return resultInfo;
    }
    /**
     * 删除导入
     * @param dataImpID
     * @return
     * @throws Exception
     */
    @RequestMapping(value = { "/admin/dataimport/deleteDataImp.htm" })
    @ResponseBody
    public ResultInfo deleteDataImp(Integer dataImpID) throws Exception {
        // Exceptions propagate to Spring; on success a default ResultInfo is returned.
        mainManager.deleteDataimport(dataImpID);
        return new ResultInfo();
    }
    /**
     * 保存导入
     * 
     * @param data
     * @return
     */
    @RequestMapping("/admin/dataimport/saveDataImp.htm")
    @ResponseBody
    public ResultInfo saveDataHandler(Integer dataImpID, Dataimport data) {
        // The separate dataImpID parameter fills in only a missing ID; an ID bound into data takes
        // precedence.
        if (data.getDataimportID() == null) {
            data.setDataimportID(dataImpID);
        }

        ResultInfo resultInfo = new ResultInfo(1); // 用一个值表示成功保存
        try {
            mainManager.updateDataviewBasicInfo(data);
            // The updated tree node is returned so the admin tree can refresh that entry. On
            // failure, the exception's message is returned instead.
            resultInfo.setData(data.toTreeNode());
        } catch (Exception e) {
            Log.error(e);
            resultInfo.setCode(-1);
            resultInfo.setMessage(e.getMessage());
        }
        return resultInfo;
    }
    /**
     * 获取当前的数据导入对象
     * 
     * @param dataimportId
     * @return
     * @throws Exception
     */
    @RequestMapping("/admin/dataimport/getDataById.htm")
    @ResponseBody
    public Dataimport getDataById(Integer dataimportId) throws Exception {
        // Exceptions from the lookup propagate directly.
        return mainManager.getDataById(dataimportId);
    }

    @RequestMapping("/admin/dataimport/getDataGroupById.htm")
    @ResponseBody
    public DataImportGroup getDataGroupById(Integer groupID) throws Exception {
        return mainManager.getDataGroupById(groupID);
    }
    /**
     * 获取视图中字段信息
     * 
     * @param viewId 视图ID
     * @param dataimportid 数据导入ID
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/admin/dataimport/getViewFields.htm")
    public List<Map<String, Object>> getViewFields(Integer viewId, Integer dataimportid) throws Exception {
        return mainManager.getViewFields(viewId, dataimportid);
    }

    // 获取导入数据的详情
    @ResponseBody
    @RequestMapping(value = "/dataimp/getDetail.htm")
    public String getDetail(String uniqueId, @RequestParam(defaultValue="-1") Integer recId, String dataImpId, HttpServletRequest request) {
        Integer humanID = ServletUtils.getLogonHumanID(request);
        // recId defaults to -1 when not sent, and the user comes from the session.
        return mainManager.getDetail(uniqueId, recId, humanID, dataImpId);
    }
    // 创建一个导入过程的模板
    @ResponseBody
    @RequestMapping(value = "/dataimp/createProc.htm")
    public ResultInfo createDetailProcTemplate(String procName) {
        // Always returns a default ResultInfo; exceptions propagate.
        mainManager.createDetailProcTemplate(procName);
        return new ResultInfo();
    }
    // 创建函数前检测函数是否存在
    @ResponseBody
    @RequestMapping(value = "/dataimp/getFnIsExists.htm")
    public ResultInfo getFnIsExists(String fnName) {
        ResultInfo resultInfo = new ResultInfo(-1);
        // The code is the manager's value directly; the initial -1 is always overwritten.
        resultInfo.setCode(mainManager.getFnIsExists(fnName));
        return resultInfo;
    }
    // 通用文件上传，文件保存到临时文件夹
    @RequestMapping("/commonFileUpload.htm")
    public void commonFileUpload(HttpServletRequest httpRequest, HttpServletResponse response) {
        // A request that is not multipart fails this cast with ClassCastException.
        MultipartHttpServletRequest request = (MultipartHttpServletRequest)httpRequest;
        List<MultipartFile> fileList = request.getFiles(STRINGS[3]);
        // 若请求中带有该参数，则作为返回的信息
        String errorInfo = request.getParameter(STRINGS[27]);
        // Files go into TEMP_FOLDER, the same folder the import and export handlers read from by
        // file name.
        ResultInfo resultInfo = mainManager.commonFileUpload(fileList, TEMP_FOLDER);
        // When given, this parameter replaces the manager's message whatever the outcome.
        if (StringUtils.isNotBlank(errorInfo)) resultInfo.setMessage(errorInfo);

        ServletUtils.writeJsonToResponse(response, resultInfo);
    }

    // 创建导入函数
    @ResponseBody
    @RequestMapping(value = "/dataimp/createImpFuction.htm")
    public ResultInfo createImpFuction(String fnName) {
        // Always returns a default ResultInfo unless the manager throws.
        mainManager.createImpFunction(fnName);
        return new ResultInfo();
    }

	// 获取快捷图标
	@ResponseBody
	@RequestMapping(value = "/getShortcuts.htm")
	public List<Shortcut> getShortcuts(int parentID, int humanID, @RequestParam(defaultValue = "0") Integer showRight, HttpServletRequest request) {
		// humanID here comes from the request parameter, not from the session, unlike most
		// handlers.
		return mainManager.getShortcuts(parentID, humanID, showRight);
	}

	// 获取待办事项消息
	@ResponseBody
	@RequestMapping(value = "/{appCode}/getTodoListMsg.htm")
	public List<Map<String, Object>> getTodoListMsg(HttpServletRequest request, Integer applicationID) {
		Integer humanID = ServletUtils.getLogonHumanID(request);

		// The user comes from the session; the appCode path segment is not used in the body.
		return mainManager.getTodoListMsg(humanID, applicationID);
	}
	// 获取配置变量的值
	@ResponseBody
	@RequestMapping(value = "/getPropertyValue.htm")
	public String getPropertyValue(String uuid, String name) {
		// A plain pass-through; the manager resolves the value by uuid and name.
		return mainManager.getPropertyValue(uuid, name);
	}
	// 检测应用是否需要更新
	@ResponseBody
	@RequestMapping(value = "/checkUpdate.htm")
	public String checkUpdate(String version) {
		// The manager's string answer is returned as the raw response body.
		return mainManager.checkUpdate(version);
	}

    /**
     * 获取自动完成的数据
     */
    @ResponseBody
    @RequestMapping("/filter.htm")
    public List<Map<String, Object>> filter(String viewID, String q, Integer limit, HttpServletRequest request) throws IOException {
        // The flag passed here is true, whereas runSafeScript passes false.
        Map<String, Object> parameters = ServletUtils.getParameters(request, true);
        return mainManager.getAutoCompleteData(viewID, q, parameters, limit);
    }

    // 运行Java模块中的方法，按指定的类型返回数据
    @RequestMapping("/runJavaMethod.htm")
    public void runJavaMethod(String fullClassName, String method, String args, String dataType, HttpServletResponse response) throws Exception {
        ResultInfo resultInfo = mainManager.runJavaMethod(fullClassName, method, args);
        
        String returnValue = null;
        // dataType is compared without regard to case against one literal to choose XML. Any other
        // value, including null (equalsIgnoreCase returns false), gives JSON.
        if (STRINGS[102].equalsIgnoreCase(dataType)) {
        	returnValue = cn.com.quaralio.util.StringUtils.serializeToXml(resultInfo);
        } else {
            returnValue = cn.com.quaralio.util.StringUtils.serializeToJson(resultInfo);
        }

        // The serialized result is written directly as the response body.
        ServletUtils.writeStringToResponse(response, returnValue);
    }
}
