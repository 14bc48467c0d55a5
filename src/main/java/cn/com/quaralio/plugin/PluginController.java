package cn.com.quaralio.plugin;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.HttpUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.web.AuthFilter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Controller
public class PluginController {

    @Autowired
    private PluginManager pluginManager;

    @Autowired
    private Config config;

    @PostConstruct
    public void init() {
        AuthFilter.addWhiteList(STRINGS[6]);
        AuthFilter.addWhiteList(STRINGS[17]);
    }

    @ResponseBody
    @RequestMapping("/plugin/uninstall.htm")
    public ResultInfo uninstall(String pluginID, boolean reserveData) throws IOException {
        ResultInfo info = pluginManager.uninstall(pluginID, reserveData, false);
        if (info.getCode() == 0 && info.getData() != null) {
            pluginManager.restartService(info.getData().toString());
        }
        return info;
    }

    @ResponseBody
    @RequestMapping("/plugin/enable.htm")
    public ResultInfo enable(String pluginID) {
        return pluginManager.enable(pluginID);
    }

    @ResponseBody
    @RequestMapping("/plugin/disable.htm")
    public ResultInfo disable(String pluginID) {
        return pluginManager.disable(pluginID);
    }

    @ResponseBody
    @RequestMapping("/plugin/list.htm")
    public List<TreeNode> getPluginList(int status) {
        List<TreeNode> list = pluginManager.getPluginList(status);
        return ServletUtils.removeEmptyGroup(list, STRINGS[11]);
    }

    @ResponseBody
    @RequestMapping("/plugin/getPlugin.htm")
    public Map<String, Object> getPlugin(String pluginID) {
        return pluginManager.getPlugin(pluginID);
    }

    @ResponseBody
    @RequestMapping("/plugin/reloadParams.htm")
    public int reloadParams(String pluginID) {
        return pluginManager.reloadParams(pluginID);
    }

    @RequestMapping("/plugin/uploadFile.htm")
    public void uploadFile(HttpServletRequest request, HttpServletResponse response) {
        ResultInfo info = new ResultInfo(-1, STRINGS[9]);
        try {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            List<MultipartFile> list = multipartRequest.getFiles(STRINGS[13]);
            if (list == null || list.isEmpty()) {
                list = multipartRequest.getFiles(STRINGS[12]);
            }

            if (list == null || list.isEmpty()) {
                list = multipartRequest.getFiles(STRINGS[7]);
            }

            boolean isbatch = "".equals(request.getParameter(STRINGS[3]));

            CommonsMultipartFile cmf = (CommonsMultipartFile) list.get(0);

            File dest = new File(System.getProperty(STRINGS[1]) + "" + FilenameUtils.getName(cmf.getOriginalFilename()));
            cmf.transferTo(dest);
            if (dest.exists() && dest.isFile()) {
                info = new ResultInfo(Integer.valueOf(0));
            }
            info = pluginManager.allInOne(dest.getAbsolutePath(), isbatch);
            if (info.getCode() == 0 && info.getData() != null) {
                pluginManager.restartService(info.getData().toString());
            }
            FileUtils.deleteQuietly(dest);

        } catch (Exception e) {
            Log.error(e);
        }
        ServletUtils.writeJsonToResponse(response, info);
    }

    @ResponseBody
    @RequestMapping("/plugin/onlineUpdate.htm")
    public ResultInfo onlineUpdate(String url) throws IOException {
        new Thread(new PluginUpdateTask(this, url)).start();
        return new ResultInfo();
    }

    @ResponseBody
    @RequestMapping("/plugin/isOnlineUpdateEnable.htm")
    public ResultInfo isOnlineUpdateEnable() throws IOException {
        String address = InetAddress.getLocalHost().getHostAddress();
        if (address != null && address.startsWith(STRINGS[15])) {
            return new ResultInfo(Integer.valueOf(0));
        } else {
            return new ResultInfo(Integer.valueOf(-1));
        }
    }

    /**
     * 检查更新
     */
    @RequestMapping("/plugin/update.htm")
    @ResponseBody
    public ResultInfo update(HttpServletRequest request) throws ParseException, IOException {
        int count = 0;
        List<String> strings = new ArrayList<String>();
        count = PluginDao.getCounter();
        strings.add(STRINGS[10]);
        strings.addAll(config.getPlugins().keySet());
        String code = StringUtils.join(strings, "");
        String url = STRINGS[14] + URLEncoder.encode(code, STRINGS[5]) + STRINGS[4] + URLEncoder.encode(ServletUtils.getBaseURL(request), STRINGS[5]);

        Log.info(STRINGS[16] + url);

        String result = HttpUtils.getString(url);

        if (StringUtils.isNotBlank(result)) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = null;
            root = mapper.readTree(result);
            return new ResultInfo(root.get(STRINGS[0]).asInt(), root.get(STRINGS[8]).asText());
        }
        ResultInfo resultInfo = new ResultInfo();
        if (CommonDao.flagCode() == 0) {
            count++;
            PluginDao.setCounter(count);
        }
        return resultInfo;
    }

    @RequestMapping("/plugin/makePackage.htm")
    @ResponseBody
    public ResultInfo makePackage(String plugins, String siteURL, HttpServletRequest request) throws ParseException {
        String realPath = request.getSession().getServletContext().getRealPath("");//绝对路径
        new PackageTask(this, realPath, plugins, siteURL).start();
        return new ResultInfo();
    }

    PluginManager getPluginManager() {
        return pluginManager;
    }

    private static final String SERVER_URL;
    private static final String[] STRINGS;

    static {
        // Length-prefixed chunks, each XOR-masked; two encoded parts with different keys
        String[] strings = new String[18];
        int n = 0;
        String encoded = "";
        int key = 21;
        char chunkLength = '\u0004';
        boolean lastPart = false;
        int p = -1;
        while (true) {
            strings[n++] = decode(encoded.substring(++p, p + chunkLength), key);
            if ((p += chunkLength) < encoded.length()) {
                chunkLength = encoded.charAt(p);
            } else if (!lastPart) {
                encoded = "";
                key = 31;
                chunkLength = '\b';
                p = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
        SERVER_URL = STRINGS[2];
    }

    private static String decode(String chunk, int key) {
        char[] c = chunk.toCharArray();
        for (int i = 0; i < c.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 65;
                    break;
                default:
                    mask = 96;
                    break;
            }
            c[i] = (char) (c[i] ^ (key ^ mask));
        }
        return new String(c).intern();
    }
}
