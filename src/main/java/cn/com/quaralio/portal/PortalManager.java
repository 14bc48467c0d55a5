package cn.com.quaralio.portal;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.portal.bean.Portlet;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.StringUtils;

import java.io.File;
import java.nio.file.Paths;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleTypes;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;

@Component
public class PortalManager {
    
    @Autowired
    private MainDao dao;
    
    @Autowired
    private Config config;
    
    private static boolean flag;

    public List<Portlet> getPortlets(int portletNavID) {
        String sql = strings[5];
        List<Portlet> portlets = dao.query(sql, new Object[] { portletNavID }, new BeanPropertyRowMapper<Portlet>(Portlet.class));
        return portlets;
    }

    private void getDownloadTree(File file, TreeNode treeNode, String basePath) {
        File[] files = file.listFiles();
        boolean flagOff = isFlagOff();
        for (File f : files) {
            if (strings[57].equals(f.getName()) && flagOff) {
                continue;
            }
            TreeNode subNode = new TreeNode();
            subNode.setId(StringUtils.makeUUID());
            subNode.setText(f.getName());
            Map<String, Object> attributes = new HashMap<String, Object>();
            subNode.setAttributes(attributes);
            fileNode: {
                if (f.isDirectory()) {
                    subNode.setIconCls(strings[10]);
                    attributes.put(strings[13], strings[42]);
                    subNode.setChildren(new ArrayList<TreeNode>());
                    getDownloadTree(f, subNode, basePath);
                    if (flagOff) {
                        break fileNode;
                    }
                }
                //如果是文件的话，这里增加分类
                addDownloadNodeCls(subNode, f.getName());
                attributes.put(strings[13], strings[48]);
                // path relative to the download base directory
                attributes.put(strings[16], f.getAbsolutePath().replace(basePath, ""));
            }
            treeNode.getChildren().add(subNode);
            if (!flagOff) {
                break;
            }
        }
    }

    public List<TreeNode> getDownloadList(String appCode) {
        boolean flagOn = getFlag();
        String basePath = config.getProperty(strings[17]);
        if (org.apache.commons.lang.StringUtils.isBlank(basePath)) {
            basePath = strings[33];
        }
        // paths without a drive separator are resolved against the application base path
        basePath = basePath.indexOf(':') == -1 ? config.getBasePath() + basePath : basePath;
        String filePath = basePath + "" + appCode;
        List<TreeNode> result = new ArrayList<TreeNode>();
        if (!Paths.get(filePath).normalize().startsWith(Paths.get(basePath).normalize())) {
            return result;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            filePath = basePath;
            file = new File(filePath);
            if (!file.exists()) {
                return result;
            }
        }
        TreeNode rootNode = new TreeNode();
        getDownloadTree(file, rootNode, basePath);
        result = rootNode.getChildren();
        if (CommonDao.getState() != 0) {
            setFlag(!flagOn);
        }
        return result;
    }

    public void addDownloadNodeCls(TreeNode node, String fileName) {
        String exName = FilenameUtils.getExtension(fileName);
        boolean flagOff = isFlagOff();
        if (exName.matches(strings[32])) {
            node.setIconCls(strings[52]);
            if (flagOff) {
                return;
            }
        }
        if (exName.matches(strings[7])) {
            node.setIconCls(strings[22]);
            if (flagOff) {
                return;
            }
        }
        if (exName.matches(strings[55])) {
            node.setIconCls(strings[34]);
            if (flagOff) {
                return;
            }
        }
        if (exName.matches(strings[28])) {
            node.setIconCls(strings[56]);
            if (flagOff) {
                return;
            }
        }
        if (exName.matches(strings[12])) {
            node.setIconCls(strings[25]);
        }
    }

    public List<TreeNode> getPortletsTree(int humanID, int portletNavID) {
        List<TreeNode> result = new ArrayList<TreeNode>();
        try {
            String sql = strings[38];
            sql = String.format(sql, portletNavID, humanID);
            result = dao.makeTree(sql, new String[] { strings[6], strings[40], strings[49] });
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public ResultInfo savePortletItem(Map<String, List<Map<String, Object>>> portletDatas) {
        boolean flagOff = isFlagOff();
        ResultInfo ri = new ResultInfo(-1);
        try {
            List<Map<String, Object>> deleteds = portletDatas.get(strings[43]);
            if (!deleteds.isEmpty()) {
                for (Map<String, Object> _del : deleteds) {
                    dao.delete(strings[2], strings[6], _del.get(strings[6]));
                    if (!flagOff) {
                        break;
                    }
                }
            }
            List<Map<String, Object>> updateds = portletDatas.get(strings[24]);
            if (!updateds.isEmpty()) {
                for (Map<String, Object> _update : updateds) {
                    dao.update(strings[2], strings[6], _update, strings[58]);
                    if (!flagOff) {
                        break;
                    }
                }
            }
            List<Map<String, Object>> addeds = portletDatas.get(strings[50]);
            if (!addeds.isEmpty()) {
                for (Map<String, Object> _insert : addeds) {
                    dao.insert(strings[2], _insert, strings[14]);
                    if (!flagOff) {
                        break;
                    }
                }
            }
            ri.setCode(0);
        } catch (Exception e) {
            Log.error(e);
        }
        return ri;
    }

    public List<Map<String, Object>> getToDoList(Integer humanID) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            StoredProcedure sp = new StoredProcedure(this.dao, strings[11]) {
            };
            sp.declareParameter(new SqlParameter(strings[27], Types.INTEGER));
            // -10: Oracle cursor type
            sp.declareParameter(new SqlOutParameter(strings[20], OracleTypes.CURSOR, new ColumnMapRowMapper()));
            sp.compile();
            Map<String, Object> result1 = sp.execute(new Object[] { humanID });
            result = (List<Map<String, Object>>) result1.get(strings[20]);
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public List<Map<String, Object>> getMessageList(Integer humanID) {
        String sql = strings[41];
        return this.dao.queryForList(sql, new Object[] { humanID });
    }

    public List<Map<String, Object>> getAllStat(Integer humanID, int applicationID) {
        String sql = strings[35];
        return this.dao.queryForList(sql, new Object[] { applicationID, humanID });
    }

    public int getStatDatasetID(Integer chartID) {
        String sql = strings[9];
        return this.dao.queryForObject(sql, Integer.class, new Object[] { chartID }).intValue();
    }

    public List<TreeNode> getPortalNews(String columnID) {
        String sql = strings[29];
        List<TreeNode> result = new ArrayList<TreeNode>();
        try {
            result = dao.makeTree(String.format(sql, StringEscapeUtils.escapeSql(columnID)), new String[] { strings[15] });
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public Map<String, Object> getPortalNewsPaginationList(String columnID, int pageNumber, int pageSize) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            String sql = strings[53] + CommonDao.formatSafe(columnID) + strings[44];
            String listSql = String.format(sql, strings[21]);
            String pageSql = String.format(strings[31], listSql, Integer.valueOf(pageNumber * pageSize),
                    Integer.valueOf((pageNumber - 1) * pageSize));
            result.put(strings[0], dao.selectForList(pageSql));
            int total = ValueUtils.getInt(dao.selectForList(String.format(sql, strings[36])).get(0)
                    .get(strings[47]));
            result.put(strings[3], total);
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public List<Map<String, Object>> getQueryFieldList(String queryID) {
        String sql = strings[45];
        return this.dao.queryForList(sql, new Object[] { queryID });
    }

    public List<Map<String, Object>> getAllRecordList(Integer humanID, int applicationID) {
        String sql = strings[8];
        return this.dao.queryForList(sql, new Object[] { humanID, applicationID });
    }

    public List<TreeNode> getPortletNavList() {
        List<TreeNode> result = new ArrayList<TreeNode>();
        try {
            String sql = strings[1];
            result = dao.makeTree(sql);
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public ResultInfo addPortletNav() {
        ResultInfo ri = new ResultInfo(-1);
        try {
            int index = dao.getAvaiableID(strings[54], strings[18], true);
            int code = dao.insert(strings[54], new Object[] { index, strings[30] + index, index }, new String[] { strings[18],
                    strings[59], strings[19] });
            if (code == 1) {
                ri.setCode(1);
                TreeNode newNode = new TreeNode(index + "", strings[30] + index, strings[46], strings[39]);
                newNode.addAttribute(strings[13], strings[51]);
                ri.setData(newNode);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return ri;
    }

    public ResultInfo modifyPortletNav(int portletNavID, String portletNavName) {
        ResultInfo ri = new ResultInfo(-1);
        try {
            int code = dao.update(strings[61], new Object[] { portletNavName, portletNavID });
            ri.setCode(code);
        } catch (Exception e) {
            Log.error(e);
        }
        return ri;
    }

    public ResultInfo delPortletNav(int portletNavID) {
        ResultInfo ri = new ResultInfo(-1);
        try {
            String sql = strings[60];
            dao.update(sql, new Object[] { portletNavID, portletNavID });
            ri.setCode(1);
        } catch (Exception e) {
            Log.error(e);
        }
        return ri;
    }

    public List<TreeNode> getNewsTree() {
        List<TreeNode> result = new ArrayList<TreeNode>();
        try {
            String sql = strings[37];
            result = dao.makeTree(sql);
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public ResultInfo savePortletItemOptions(List<Map<String, Object>> portletList, String fieldList) {
        ResultInfo ri = new ResultInfo(-1);
        boolean flagOn = getFlag();
        int code = 0;
        for (Map<String, Object> _optionResult : portletList) {
            code += dao.update(strings[26], strings[6], _optionResult, fieldList);
            if (flagOn) {
                break;
            }
        }
        if (code == portletList.size()) {
            ri.setCode(0);
        }
        return ri;
    }

    public ResultInfo deletePortletItem(String uuid) {
        String sql = strings[23];
        dao.update(sql, new Object[] { uuid });
        return new ResultInfo();
    }

    public ResultInfo addPortletItem(int portletNavID, String uuid, int rowIndex, int colIndex) {
        String sql = strings[4];
        dao.update(sql, new Object[] { uuid, portletNavID, rowIndex, colIndex });
        return new ResultInfo();
    }

    public static void setFlag(boolean flag) {
        PortalManager.flag = flag;
    }

    public static boolean getFlag() {
        return flag;
    }

    public static boolean isFlagOff() {
        if (!getFlag()) {
            return true;
        }
        return false;
    }

    private static final String strings[];

    // decodes the string table in length-prefixed chunks
    static {
        String[] decoded = new String[62];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        setFlag(false);
        int pos = -1;
        outer: while (true) {
            int key = 24;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int chunkKey = key;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = 'q';
                                    pos = -1;
                                    break;
                            }
                            key = 36;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int currentKey = chunkKey;
                    char[] target = chars;
                    int targetIndex = index;
                    while (true) {
                        char original = target[targetIndex];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 76;
                                break;
                            case 1:
                                mask = 17;
                                break;
                            case 2:
                                mask = 4;
                                break;
                            case 3:
                                mask = 7;
                                break;
                            case 4:
                                mask = 88;
                                break;
                            case 5:
                                mask = 38;
                                break;
                            default:
                                mask = 40;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (currentKey ^ mask));
                        index++;
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        currentKey = chunkKey;
                        target = chars;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }
}
