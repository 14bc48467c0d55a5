package cn.com.quaralio.chat;

import cn.com.quaralio.chat.bean.ChatGroup;
import cn.com.quaralio.chat.bean.ChatQun;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ChatController {
    @Autowired
    private ChatManager chatManager;
    @Autowired
    private ChatDao chatDao;
    
    @ResponseBody
    @RequestMapping("/chat/getGroupTree.htm")
    public List<TreeNode> getGroupTree(HttpServletRequest request, int groupType){
        List<TreeNode> result = null;
        int humanID = ServletUtils.getLogonHumanID(request);
        result = chatManager.getGroupTree(humanID, groupType);
        return result;
    }

    @ResponseBody
    @RequestMapping("/chat/getOnlineTree.htm")
    public List getOnlineTree(){
        List results = null;
        Set<Integer> onlineHuman = getOnlineHuman();
        if (!onlineHuman.isEmpty()) {
            results = chatManager.getOnlineHuman(onlineHuman);
        }
        return results;
    }

    @ResponseBody
    @RequestMapping("/chat/getHumanTree.htm")
    public List<TreeNode> getHumanTree() {
        List<TreeNode> treeNodes = chatManager.getHumanTree();
        CommonDao[] daos = ChatManager.getDaos();
        Set<Integer> onlineHuman = getOnlineHuman();
        if (!onlineHuman.isEmpty()) {
            for(TreeNode treeNode: treeNodes) {
                setIconCls(treeNode, onlineHuman);
                if (daos != null) {
                    break;
                }
            }
        }
        return treeNodes;
    }

    private void setIconCls(TreeNode treeNode, Set<Integer> onlineHuman) {
        CommonDao[] daos = ChatManager.getDaos();
        if (treeNode.getChildren().size()==0 && onlineHuman.contains(Integer.parseInt(treeNode.getId()))) {
            treeNode.setIconCls(strings[3]);
        }
        for (TreeNode node: treeNode.getChildren()) {
            setIconCls(node, onlineHuman);
            if (daos != null) {
                break;
            }
        }
    }

    @ResponseBody
    @RequestMapping("/chat/addGroup.htm")
    public ResultInfo addGroup(int groupType, HttpServletRequest request){
        ResultInfo resultInfo = new ResultInfo(-1, strings[0]);
        try {
            ChatGroup group = new ChatGroup();
            int humanID = ServletUtils.getLogonHumanID(request);
            group.setOwnerID(humanID);
            int groupID = chatDao.getAvaiableID(strings[9], strings[4], true);
            group.setGroupID(groupID);
            group.setGroupName(strings[8]+groupID);
            group.setGroupType(groupType);
            group.setDispOrder(groupID);
            chatManager.addGroup(group);
            resultInfo.setCode(groupID);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/deleteGroup.htm")
    public ResultInfo deleteGroup(int groupID){
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int operateCode = chatManager.deleteGroup(groupID);
            resultInfo.setCode(operateCode);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/updateGroupName.htm")
    public ResultInfo updateGroupName(int groupID, String groupName){
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            chatManager.updateGroupName(groupID, groupName);
            resultInfo.setCode(0);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/createQun.htm")
    public ResultInfo createQun(int groupID, String qunName, String qunDesc, String qunMemberStr, HttpServletRequest request) {
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            ChatQun chatQun = new ChatQun();
            int qunID = chatDao.getAvaiableID(strings[6], strings[2], 1000);
            chatQun.setQunID(qunID);
            chatQun.setQunName(qunName);
            chatQun.setQunDesc(qunDesc);
            chatQun.setCreateDate(new Date());
            chatQun.setDispOrder(qunID);
            chatManager.addQun(groupID, chatQun, humanID);
            if (qunMemberStr != null && !qunMemberStr.isEmpty()) {
                chatManager.addQunMember(qunID, qunMemberStr);
            }
            resultInfo.setCode(0);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/removeFromGroup.htm")
    public ResultInfo removeFromGroup(int memberID, int groupID){
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int operateCode = chatManager.removeFromGroup(memberID, groupID);
            resultInfo.setCode(operateCode);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/chatWithOne.htm")
    public Map<String, Object> chatWithOne(int humanID){
        Map results = chatManager.getHumanInfo(humanID);
        return results;
    }

    @ResponseBody
    @RequestMapping("/chat/getQunInfo.htm")
    public Map<String, Object> qunInfo(int qunID){
        Map grid = ServletUtils.makeGrid(chatManager.getQunInfo(qunID));
        return grid;
    }

    @ResponseBody
    @RequestMapping("/chat/getQunMembers.htm")
    public Map<String, Object> qunMembers(int qunID){
        Map grid = ServletUtils.makeGrid(chatManager.getQunMembers(qunID));
        return grid;
    }

    @ResponseBody
    @RequestMapping("/chat/quitQun.htm")
    public ResultInfo quitQun(int memberID, int qunID){
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int operateCode = chatManager.quitQun(memberID, qunID);
            resultInfo.setCode(operateCode);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/getMyGroups.htm")
    public List<Map<String, Object>> getMyGroups(HttpServletRequest request) {
        List<Map<String, Object>> results = null;
        int humanID = ServletUtils.getLogonHumanID(request);
        results = chatManager.getMyGroups(humanID);
        return results;
    }

    @ResponseBody
    @RequestMapping("/chat/getMyQun.htm")
    public List<Map<String, Object>> getMyQun(HttpServletRequest request) {
        List<Map<String, Object>> results = null;
        int humanID = ServletUtils.getLogonHumanID(request);
        results = chatManager.getMyQun(humanID);
        return results;
    }

    @ResponseBody
    @RequestMapping("/chat/addHuman2Group.htm")
    public ResultInfo addHuman2Group(int groupID, String humanStr, HttpServletRequest request) {
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            chatManager.addHuman2Group(groupID, humanStr, humanID);
            resultInfo.setCode(0);
        } catch(Exception ex) {
            resultInfo.setMessage(ex.getMessage());
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/addHuman2Qun.htm")
    public ResultInfo addHuman2Qun(int qunID, String humanStr) {
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            chatManager.addQunMember(qunID, humanStr);
            resultInfo.setCode(0);
        } catch(Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/dissolveQun.htm")
    public ResultInfo dissolveQun(int qunID, HttpServletRequest request) {
        CommonDao[] daos = ChatManager.getDaos();
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            int isAdmin = chatManager.logonHumanIsAdmin(qunID, humanID);
            if (isAdmin == 1) {
                chatManager.dissolveQun(qunID);
                resultInfo.setCode(0);
                if (daos == null) {
                    return resultInfo;
                }
            }
            resultInfo.setMessage(strings[5]);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/removeQunMember.htm")
    public ResultInfo removeQunMember(int qunID, int memberID, HttpServletRequest request) {
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            if (humanID == memberID) {
                resultInfo.setMessage(strings[7]);
            } else if (chatManager.logonHumanIsAdmin(qunID, humanID) != 1) {
                resultInfo.setMessage(strings[5]);
            } else {
                chatManager.removeQunMember(qunID, memberID);
                resultInfo.setCode(0);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/renameQun.htm")
    public ResultInfo renameQun(int qunID, String newName, HttpServletRequest request) {
        CommonDao[] daos = ChatManager.getDaos();
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            int isAdmin = chatManager.logonHumanIsAdmin(qunID, humanID);
            if (isAdmin == 1) {
                chatManager.renameQun(qunID, newName);
                resultInfo.setCode(0);
                if (daos == null) {
                    return resultInfo;
                }
            }
            resultInfo.setMessage(strings[5]);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping("/chat/uploadChatFile.htm")
    public String uploadChatFile(HttpServletRequest httpRequest, MultipartFile file,
                @RequestParam(defaultValue = "work") String appCode) throws Exception {
        String result = null;
        try {
            String fileName = file.getOriginalFilename();
            InputStream inputStream = file.getInputStream();
            long bytes = file.getSize();
            String chatFileDir = ServletUtils.getApplication(httpRequest, appCode).getParam(strings[1]);
            result = chatManager.uploadChatFile(chatFileDir, fileName, bytes, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @RequestMapping("/chat/downloadChatFile.htm")
    public void downloadChatFile(HttpServletResponse response, String fileID) {
        FileItem fileInfo = chatManager.getFileInfo(fileID);
        if (fileInfo == null) {
            return;
        }

        String serverID = fileInfo.getServerID();
        String storeFileName = fileInfo.getStoreFileName();
        String filePath = fileInfo.getFilePath() + (fileInfo.getFilePath().endsWith("")? "" : "") + storeFileName;

        OutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
            chatManager.downloadChatFile(serverID, filePath, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Set<Integer> getOnlineHuman() {
        Set<Integer> results = null;
        Set<Integer> keys = ChatWebSocket.clients.keySet();
        results = keys;
        return results;
    }

    private static final String[] strings;

    // Decodes the encoded message and key table at class load
    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0002';
        int offset = -1;
        outer: while (true) {
            int key = 62;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (limit <= charIndex) {
                            String value = new String(buffer).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += partLength) < encodedLength) {
                                        partLength = encoded.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += partLength) < encodedLength) {
                                        partLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    partLength = '\u0004';
                                    offset = -1;
                                    break;
                            }
                            key = 104;
                            offset++;
                            part = encoded.substring(offset, offset + partLength);
                            stage = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int xorKey = keyCopy;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char original = target[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 41;
                                break;
                            case 1:
                                mask = 19;
                                break;
                            case 2:
                                mask = 27;
                                break;
                            case 3:
                                mask = 95;
                                break;
                            case 4:
                                mask = 103;
                                break;
                            case 5:
                                mask = 96;
                                break;
                            default:
                                mask = 81;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (xorKey ^ mask));
                        charIndex++;
                        if (keyCopy != 0) {
                            ready = 1;
                            break;
                        }
                        xorKey = keyCopy;
                        target = buffer;
                        targetIndex = keyCopy;
                    }
                }
            }
        }
    }
}
