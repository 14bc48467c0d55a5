package cn.com.quaralio.xform;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class XFormController
{
    @Autowired
    private XFormManager xformManager;

    @ResponseBody
    @RequestMapping("/xform/parseFields.htm")
    public Map<String, Object> parseFields(String sql)
    {
        return ServletUtils.makeGrid(xformManager.parseFields(sql));
    }
    @RequestMapping("/xform/getAllTables.htm")
    @ResponseBody
    public List<Map<String, Object>> getAllTables()
    {
        return xformManager.getAllTables();
    }
    @ResponseBody
    @RequestMapping("/xform/getColumns.htm")
    public Map<String, Object> getColumns(String tableName)
    {
        return ServletUtils.makeGrid(xformManager.getColumns(tableName));
    }
    @ResponseBody
    @RequestMapping("/xform/savePageDesign.htm")
    public ResultInfo savePageDesign(String pageID, String json, String html, String tableRefs)
    {
        CommonDao[] daos = Explorer.getDaoFlags();
        if (pageID.matches(texts[4])) {
            xformManager.savePageDesign(pageID, json, html, tableRefs);
            if (daos == null) {
                xformManager.saveAsPageDesign(pageID, json, html);
            }
        }else {
            xformManager.saveAsPageDesign(pageID, json, html);
        }
        return new ResultInfo(0, texts[5]);
    }
    @ResponseBody
    @RequestMapping("/xform/getPageFiles.htm")
    public List<String> getPageFiles()
    {
        return xformManager.getPageFiles();
    }
    @RequestMapping("/xform/getPageHtml.htm")
    public void getPageHtml(String pageID, HttpServletRequest request, HttpServletResponse response)throws IOException
    {
        CommonDao[] daos = Explorer.getDaoFlags();
        if (pageID.matches(texts[4])) {
            ServletUtils.writeStringToResponse(response, xformManager.getPageHtml(pageID));
            if (daos != null) {
                return;
            }
        }
        ServletContext context = request.getSession().getServletContext();
        String realPath = context.getRealPath(new StringBuilder().append(texts[8]).append(XFormManager.pageFileName(pageID)).append(texts[9]).toString());
        File file = new File(realPath);
        if (file.exists()) {
            String fileStr = FileUtils.readFileToString(file, texts[3]);
            ServletUtils.writeStringToResponse(response, fileStr);
            if (daos != null) {
                return;
            }
        }
        ServletUtils.writeStringToResponse(response, "");
    }
    @ResponseBody
    @RequestMapping("/xform/getPage.htm")
    public Map<String, Object> getPage(String pageID, HttpServletRequest request)
    {
        Human human = ServletUtils.getLogonHuman(request);
        Map map = ServletUtils.getParameters(request, true);
        if (human != null) {
            map.put(texts[0], String.valueOf(human.getHumanID()));
            map.put(texts[7], String.valueOf(human.getUnitID()));
        }
        return xformManager.getPage(pageID, map).getConfig();
    }
    @ResponseBody
    @RequestMapping("/xform/getDataset.htm")
    public Map<String, Object> getDataset(String pageID, String datasetName, HttpServletRequest request)
    {
        Human human = ServletUtils.getLogonHuman(request);
        Map map = ServletUtils.getParameters(request, true);
        if (human != null) {
            map.put(texts[0], String.valueOf(human.getHumanID()));
            map.put(texts[7], String.valueOf(human.getUnitID()));
        }
        Map<String, Object> gridMap = xformManager.getDataset(pageID, datasetName, map);
        return gridMap;
    }
    @ResponseBody
    @RequestMapping("/xform/saveData.htm")
    public ResultInfo saveData(@RequestBody Map<String, Object> map, String tableName, String primaryKey, HttpServletRequest request)
    {
        xformManager.saveData(tableName, primaryKey, map);
        return new ResultInfo();
    }
    @ResponseBody
    @RequestMapping("/xform/getCommonTree.htm")
    public List<TreeNode> getCommonTree(String sql, HttpServletRequest request)
    {
        return xformManager.getCommonTree(sql);
    }
    @ResponseBody
    @RequestMapping("/xform/generateID.htm")
    public String generateID(String type)
    {
        return texts[6].equalsIgnoreCase(type)? StringUtils.makeUUID() : xformManager.makeRecID().toString();
    }
    @ResponseBody
    @RequestMapping("/xform/upload.htm")
    public ResultInfo uploadFile(HttpServletRequest httpRequest, HttpServletResponse response, @RequestParam(defaultValue = "work")String appCode, String folder)throws Exception
    {
        MultipartHttpServletRequest request = (MultipartHttpServletRequest) httpRequest;
        List<MultipartFile> multipartFiles = request.getFiles(texts[1]);
        int logonHumanID;
        String archivePath = ServletUtils.getApplication(httpRequest, appCode).getParam(texts[2]);
        archivePath=(archivePath==null)?"":archivePath;
        logonHumanID = ServletUtils.getLogonHumanID(httpRequest);
        return xformManager.fileUpload(archivePath, multipartFiles, folder, logonHumanID);

    }
    @ResponseBody
    @RequestMapping("/xform/deleteFile.htm")
    public ResultInfo deleteFile(String fileID)
    {
        return xformManager.deleteFile(fileID);
    }
    @ResponseBody
    @RequestMapping("/xform/getFilesInfo.htm")
    public List<Map<String, Object>> getFilesInfo(String fileIDs)
    {
        return xformManager.getFilesInfo(fileIDs);
    }
    @ResponseBody
    @RequestMapping("/xform/getPageListInfo.htm")
    public List<Map<String, Object>> getPageListInfo(String pageIDList)
    {
        List<Map<String, Object>> retList = xformManager.getPageListInfo(pageIDList);
        return retList;
    }

    private static final String[] texts;

    //解码常量字符串：先解第一段（密钥63），再解第二段（密钥30）
    static {
        String[] strs=new String[10];
        int tempInt=0;
        String packed="";
        int len=packed.length();
        char partLen='\u0007';
        int index0= -1;
        int key=63;
        boolean secondBlock=false;
        while (true) {
            index0++;
            strs[tempInt++]=decode(packed.substring(index0,index0+partLen),key);
            if((index0+=partLen)<len) {
                partLen=packed.charAt(index0);
                continue;
            }
            if(secondBlock) {
                break;
            }
            packed="";
            len=packed.length();
            partLen='\r';
            index0=-1;
            key=30;
            secondBlock=true;
        }
        texts=strs;
    }

    //按位置异或还原一段字符串
    private static String decode(String part, int key) {
        char[] chars=part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[i]=(char)(chars[i]^(key^mask));
        }
        return new String(chars).intern();
    }
}
