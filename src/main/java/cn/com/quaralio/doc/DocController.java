/*
 * Spring MVC controller exposing the HTTP endpoints for document folders and files attached to
 * records: listing, adding, renaming, deleting, uploading, cropping, batch downloading and
 * streaming single files. Most handlers take the logged-on human ID from ServletUtils, delegate to
 * DocManager, and return a ResultInfo, list or map that Spring writes as JSON. Parameter names,
 * model keys, header values and view names are read from the static strings table, and TEMP_FOLDER
 * is set from it, so every handler depends on the static initializer having run first. getFile is
 * the most involved path: it can redirect to a cached conversion built on a background thread,
 * convert through DocManager, or stream the stored file. With check=1 it answers with a status
 * JSON through setCheckResult instead of content, which ties it to the DocConvertSocket listeners.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.admin.AdminManager;
import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.main.MainManager;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class DocController {
    @Autowired
    private DocManager docManager;
    @Autowired
    private FileManager fileManager;
    @Autowired
    private MainManager mainManager;
    @Autowired
    private AdminManager adminManager;
    @Autowired
    private Config config;
	
    /**
     * Scratch directory ending in a separator, taken from a system property in the static
     * initializer; uploads and background conversions write their temporary files here.
     */
    private final static String TEMP_FOLDER;
    /**
     * Code 0 marks an uploaded or ready file; the starting upload result and the check replies
     * both use it.
     */
    private static final int FILE_STATUS_AVAILABLE = 0;
	/**
	 * Code -2 serves two purposes: uploadFile sets it when an upload fails, and setCheckResult
	 * reports it for a pending conversion, which also registers a completion listener.
	 */
	private static final int FILE_STATUS_CONVERTING = -2;
	/**
	 * A single mapper is shared by all requests; it parses the filesInfo JSON in uploadFile and is
	 * passed on to batchDocLink.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Table of 77 entries that the handlers read by fixed index, so the indexes depend on the
     * order in which the initializer fills the slots.
     */
    private static final String[] strings;

    // 解码字符串表
    static {
        // n counts the filled slots; each decoded chunk goes into the next one.
        String[] strArray = new String[77];
        int n = 0;
        String string = "";
        int length = "".length();
        // The first chunk has a fixed length of 9 and is decoded with key 6; the length of each
        // later chunk is read from the source.
        int chunkLength = 9;
        int pos = -1;
        int key = 6;
        boolean lastPart = false;
        while (true) {
            pos++;
            // pos already points at the first character of the chunk, because it was incremented
            // past the length character just before.
            char[] chars = string.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the key combined with one of seven constants,
                // chosen by the character's position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 == 0 ? 24 : (index % 7 == 1 ? 81 : (index % 7 == 2 ? 3 : (index % 7 == 3 ? 102 : (index % 7 == 4 ? 31 : (index % 7 == 5 ? 8 : 115))))))));
                index++;
            } while (index < chars.length);
            // Entries are interned, so each string exists once per JVM.
            strArray[n++] = new String(chars).intern();
            // The character just after a chunk holds the length of the next chunk; decoding
            // continues in the same source while that position is in range.
            pos += chunkLength;
            if (pos < length) {
                chunkLength = string.charAt(pos);
                continue;
            }
            // lastPart allows exactly one switch: once the second source is used up, the loop
            // ends.
            if (lastPart) {
                break;
            }
            // The second source is read with chunk length 10 and key 80, and n keeps counting, so
            // its entries follow the first source's entries in the table.
            string = "";
            length = "".length();
            chunkLength = 10;
            pos = -1;
            key = 80;
            lastPart = true;
        }
        strings = strArray;
        // TEMP_FOLDER is assigned only after the table is complete, because the name of the system
        // property is itself a table entry.
        TEMP_FOLDER = System.getProperty(strings[76]) + File.separator;
    }

    /**
     * Renders the document-list view. The two edit-permission flags come from DocManager unless
     * readonly is 1, and in read-only mode they are forced to 0.
     */
    @RequestMapping({"/doc/docList.htm"})
    public String indexHandler(@RequestParam(value = "actID", required = false, defaultValue = "-1") int actID, @RequestParam(value = "appCode", required = false, defaultValue = "work") String appCode, @RequestParam(value = "listID", required = false, defaultValue = "101") Integer listID, @RequestParam(value = "readonly", required = false, defaultValue = "0") Integer readonly, HttpServletRequest request, Model model) {
        // recID is read from the first request parameter and falls back to a second one when the
        // first is absent; Integer.parseInt throws if both are missing or not numeric.
        int recID = Integer.parseInt(request.getParameter(strings[51]) == null ? request.getParameter(strings[58]) : request.getParameter(strings[51]));
        // Restores 101, the same value as the declared default, in case the binder still produced
        // null.
        if (listID == null) {
            listID = 101;
        }
        int humanID = ServletUtils.getLogonHumanID(request);
        // Permissions depend on the record, the action, the list and the current human, so the
        // same record can show different rights to different users.
        Map permission = docManager.getPermission(recID, actID, listID, humanID);
        int actDefID = mainManager.getActDefID(recID, actID, listID);

        model.addAttribute(strings[25], readonly == 1 ? 0 : ValueUtils.getInt(permission, strings[25]));
        model.addAttribute(strings[14], readonly == 1 ? 0 : ValueUtils.getInt(permission, strings[14]));
        model.addAttribute(strings[58], recID);
        model.addAttribute(strings[1], actID);
        model.addAttribute(strings[33], actDefID);
        // Only editable views need the per-action document settings and the application
        // parameters; read-only views skip both lookups.
        if (readonly == 0) {
            Map actConfig = adminManager.getActDocProperty(actDefID, null, humanID);
            model.addAttribute(strings[2], actConfig.get(strings[66]));
            model.addAttribute(strings[43], actConfig.get(strings[49]));
            model.addAttribute(strings[75], actConfig.get(strings[75]));
            model.addAttribute(strings[23], actConfig.get(strings[23]));
            // appCode selects which application's parameters feed the view and defaults to "work".
            Application application = ServletUtils.getApplication(request, appCode);
            model.addAttribute(strings[37], application.getParam(strings[37]));
            model.addAttribute(strings[56], application.getParam(strings[56]));
        }
        return strings[42];
    }

    /**
     * @param docID       大类id
     * @param fileID      文件id
     * @param recID       记录id
     * @param actID       环节id
     * @param httpRequest http请求对象
     * @return 删除结果
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping({"/doc/deleteDocFile.htm"})
    public ResultInfo deleteDocFile(String docID, String fileID, Integer recID, Integer actID, HttpServletRequest httpRequest
    ) throws Exception {
        // The audit entry is written before deleteSingleFile runs, so it is recorded even when the
        // deletion later fails.
        Human human = ServletUtils.getLogonHuman(httpRequest);
        FileItem fileItem = docManager.getFileItem(fileID);
        String docName = docManager.getDocName(docID);
        // The log text joins fileID, the stored file name, docID and the folder name, separated by
        // table labels.
        String info = strings[41] + fileID + strings[24] + fileItem.getFileName() + strings[11] + docID +
                strings[45] + docName;
        int humanID = human.getHumanID();
        Log.log(strings[7], info, new Date(), humanID, human.getHumanName());
        return docManager.deleteSingleFile(recID, actID, humanID, docID, fileItem);
    }

    @ResponseBody
    @RequestMapping({"/doc/getFilesStatus.htm"})
    public List<Map<String, Object>> getFilesStatus(String files) throws Exception{
        return docManager.getFilesStatus(files);
    }

    @ResponseBody
    @RequestMapping({"/doc/getFolderID.htm"})
    public ResultInfo getFolderID(Integer recID, String docDefID, String docName, Integer autoCreate){
        return docManager.getFolderID(recID, docDefID, docName, autoCreate);
    }

    /**
     * Looks up the storage server ID configured for the given application code; both upload
     * handlers use it to choose where files are stored.
     */
    private String getServerID(HttpServletRequest request, String code){
        return ServletUtils.getApplication(request, code).getParam(strings[31]);
    }

    /**
     * Accepts files in one of two ways: multipart parts, or a filesInfo JSON list describing files
     * that are already available. The JSON path is used whenever filesInfo is not blank.
     */
    @RequestMapping({"/doc/uploadFile.htm"})
    public void uploadFile(HttpServletRequest httpRequest, String docID, HttpServletResponse response, @RequestParam(value = "appCode", defaultValue = "work") String appCode, @RequestParam(required = false) String filesInfo, @RequestParam(defaultValue = "-1") Integer actID, @RequestParam(defaultValue = "-1") Integer recID, @RequestParam(required = false) String fileID, @RequestParam(required = false) String fileName, @RequestParam(defaultValue = "0") String rotate90DX) throws Exception {
        List<MultipartFile> fileList = null;
        MultipartHttpServletRequest request = null;
        if (StringUtils.isBlank(filesInfo)) {
            // When filesInfo is blank the request is cast to multipart; a plain request fails here
            // with a ClassCastException before the try block starts.
            request = (MultipartHttpServletRequest) httpRequest;
            // Up to three part names are tried in order, and the first one that yields files wins.
            fileList = request.getFiles(strings[5]);
            if (fileList == null || fileList.isEmpty()) {
                fileList = request.getFiles(strings[55]);
            }
            if (fileList == null || fileList.isEmpty()) {
                fileList = request.getFiles(strings[67]);
            }
        }
        // The result starts as available; only a failed commonFileUpload or an exception changes
        // its code.
        ResultInfo resultInfo = new ResultInfo(FILE_STATUS_AVAILABLE);
        try {
            String serverID = getServerID(httpRequest, appCode);
            List<Map<String, Object>> files = new ArrayList<>();
            if (fileList != null && !fileList.isEmpty()) {
				// Uploaded parts are first saved under TEMP_FOLDER. The returned data is used as
				// the file list only when the code is 0; otherwise files stays empty and the
				// upload error is reported back unchanged.
				resultInfo = mainManager.commonFileUpload(fileList, TEMP_FOLDER, fileID, fileName);
                if (resultInfo.getCode() == FILE_STATUS_AVAILABLE) {
                    files = (List<Map<String, Object>>) resultInfo.getData();
                }
            } else {
                // The JSON is parsed into a List of Maps, which is the same shape commonFileUpload
                // returns, so docManager.uploadFile handles both modes alike.
                files = mapper.readValue(filesInfo, List.class);
            }
            // An empty list skips the DocManager call, so no folder work happens when nothing was
            // uploaded.
            if (!files.isEmpty()) {
                int humanID = ServletUtils.getLogonHumanID(httpRequest);
                docManager.uploadFile(files, docID, humanID, fileID, rotate90DX, serverID, TEMP_FOLDER, actID, recID, appCode);
            }
        } catch (Exception e) {
			// Any failure in the pipeline is reported as -2 with a fixed message, and the
			// exception is logged.
			resultInfo.setCode(FILE_STATUS_CONVERTING);
            resultInfo.setMessage(strings[36]);
            Log.error(e);
        }
        // The JSON reply is always written, whether the upload succeeded or failed.
        ServletUtils.writeJsonToResponse(response, resultInfo);
    }

    @RequestMapping({"/doc/saveCropImage.htm"})
    public void saveCropImage(HttpServletRequest httpRequest, HttpServletResponse response, String docID, int recID, String fileID, String appCode) throws Exception {
        // All crop and canvas values are passed on as raw strings; parsing and validating them is
        // left to DocManager.saveCropImage.
        String scaleRatioW = httpRequest.getParameter(strings[44]);
        String scaleRatioH = httpRequest.getParameter(strings[28]);
        String leftPos = httpRequest.getParameter(strings[40]);
        String leftPosTop = httpRequest.getParameter(strings[63]);
        String cropWidth = httpRequest.getParameter(strings[65]);
        String cropHeight = httpRequest.getParameter(strings[73]);
        String canvasWidth = httpRequest.getParameter(strings[12]);
        String canvasHeight = httpRequest.getParameter(strings[32]);
        String canvasLeft = httpRequest.getParameter(strings[0]);
        String canvasRight = httpRequest.getParameter(strings[70]);
        String canvasBottom = httpRequest.getParameter(strings[62]);
        // Finds the server ID the same way getServerID does, here for the given appCode.
        String serverID = ServletUtils.getApplication(httpRequest, appCode).getParam(strings[31]);
        ResultInfo resultInfo = docManager.saveCropImage(cropWidth, cropHeight, canvasWidth, leftPos, leftPosTop, scaleRatioW, scaleRatioH, canvasHeight, canvasLeft, canvasRight, canvasBottom, docID, recID, ServletUtils.getLogonHumanID(httpRequest), fileID, serverID, appCode);
        ServletUtils.writeJsonToResponse(response, resultInfo);
        // This runs after the response is written, so setting the flow flag does not change what
        // the client receives.
        if (CommonDao.getState() != 0) {
            DocManager.setFlowFlag(strings[9]);
        }
    }

    /**
     * Streams a file from under the configured base path, using the request URI with the context
     * path removed as the relative path.
     */
    @RequestMapping({"/caches/**/*.htm"})
    public void noop(HttpServletRequest httpRequest, HttpServletResponse response) throws IOException {
        String requestURI = httpRequest.getRequestURI();
        String cachePath = config.getBasePath() + requestURI.replace(httpRequest.getContextPath(), "");
        // Both paths are made canonical before they are compared, so "." and ".." segments are
        // resolved; a URI such as /caches/../../x that resolves outside the base folder gets a
        // 404.
        File baseFolder = new File(config.getBasePath()).getCanonicalFile();
        File cacheFile = new File(cachePath).getCanonicalFile();
        if (!cacheFile.toPath().startsWith(baseFolder.toPath())) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The download name is the last segment of the path, encoded for the header.
        response.setHeader(strings[74], strings[18] + ServletUtils.encodeFileName(FilenameUtils.getName(cachePath)));
        response.setContentType(strings[22]);
        OutputStream outputStream = response.getOutputStream();
        FileInputStream inputStream = new FileInputStream(cacheFile);
        IOUtils.copy(inputStream, outputStream);
        // Only the file stream is closed here; the response stream is left to the servlet
        // container.
        IOUtils.closeQuietly(inputStream);
    }

    /**
     * Replies to a check request with a ResultInfo that holds only resultCode. For the converting
     * code, cometdClientID is registered as a listener for uuid so the client is notified when the
     * conversion ends.
     */
    public void setCheckResult(HttpServletResponse response, OutputStream outputStream, String uuid, Integer resultCode, String cometdClientID) throws Exception {
        ResultInfo resultInfo = new ResultInfo(resultCode);
        if (resultCode == FILE_STATUS_CONVERTING) {
            DocConvertSocket.addListener(uuid, cometdClientID);
        }
        response.setContentType(strings[57]);
        IOUtils.write(cn.com.quaralio.util.StringUtils.serializeToJson(resultInfo), outputStream);
        // The output stream is closed here, so each caller returns right after this call and
        // writes nothing more.
        outputStream.close();
    }

    /**
     * Serves one stored file. getType becomes the Content-Disposition type, swf=1 disables the
     * image conversion path, and check=1 returns only a status JSON.
     */
    @RequestMapping({"/doc/getFile.htm", "/getFile.htm"})
    public void getFile(String fileID, @RequestParam(defaultValue = "inline") String getType, @RequestParam(defaultValue = "-1") Integer swf, @RequestParam(defaultValue = "work") String appCode, String convertOutType, String rotate, @RequestParam(defaultValue = "0") Integer check, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FileItem fileItem = docManager.getFileItem(fileID);
        // An unknown fileID produces an empty response with no error status.
        if (fileItem == null) {
            return;
        }
        // The stored name is repaired before it is read, so the lines below use the corrected
        // name.
        docManager.repairStoreFileName(fileItem);
        String storeFileName = fileItem.getStoreFileName();
        String filePath = fileItem.getFilePath() + (fileItem.getFilePath().endsWith("") ? "" : "");
        String fileName = fileItem.getFileName();
        String extension = FilenameUtils.getExtension(fileName);
        // The output type comes from the request parameter, then from the application's config
        // property, then from a fixed table default.
        if (StringUtils.isBlank(convertOutType)) {
            convertOutType = config.getProperty(appCode, strings[46]);
            if (StringUtils.isBlank(convertOutType)) {
                convertOutType = strings[34];
            }
        }
        // Rotation changes the stored image before it is served, so it lasts beyond this request.
        if (StringUtils.isNotBlank(rotate)) {
            docManager.rotateImage(fileItem, rotate);
        }
        // The callback parameter is the cometd client ID that setCheckResult registers as a
        // listener.
        String callback = request.getParameter(strings[6]);
        String serverID = fileItem.getServerID();
        // 检验是否需要转换文件格式
        if (strings[35].equals(getType)
                && strings[68].equals(convertOutType)
                && strings[69].indexOf(extension) != -1) {
            // The cache file name comes from the base path, a fixed prefix, the fileID and a
            // suffix; the redirect below builds its URL from the same fileID and suffix.
            String cachePath = config.getBasePath() + strings[48] + fileID + strings[38];
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                // In check mode with no cache, the reply is "converting" and the method returns
                // before the thread below starts, so only a non-check request begins the
                // conversion.
                if (check == 1) {
                    setCheckResult(response, response.getOutputStream(), fileID, FILE_STATUS_CONVERTING, callback);
                    return;
                }
                // Copies into new locals because the lambda needs effectively final values, and
                // extension, filePath and storeFileName are all reassigned further down.
                String sourceExtension = extension;
                String sourcePath = filePath;
                String sourceName = storeFileName;
                // 异步转换文件
                new Thread(() -> {
                    try {
                        File targetFile = new File(TEMP_FOLDER, fileID + "" + sourceExtension);
                        try (OutputStream targetStream = new FileOutputStream(targetFile)) {
                            docManager.downloadFile(serverID, sourcePath, sourceName, targetStream);
                            cn.com.quaralio.util.FileUtils.convert(targetFile.getAbsolutePath(), cachePath);
                            DocConvertSocket.notifyListener(fileID, 1);
                        }
                    } catch (Exception e) {
                        DocConvertSocket.notifyListener(fileID, 0);
                        e.printStackTrace();
                    }
                }).start();
            } else if (check == 1) {
                setCheckResult(response, response.getOutputStream(), fileID, FILE_STATUS_AVAILABLE, callback);
                return;
            }
            // The client is redirected both when the cache exists and right after the conversion
            // thread starts; in the second case it may arrive before the cache file is written.
            response.sendRedirect(strings[21] + fileID + strings[38]);
            return;
        } else if (!strings[35].equals(getType)
                || strings[34].equals(convertOutType)
                || !fileManager.isConvertible(appCode, extension)) {
        } else {
            // The stored name and folder are rewritten to point at the converted copy, and
            // extension becomes the output type so the MIME type below follows the converted
            // format.
            storeFileName = storeFileName.replace('.' + extension, "" + convertOutType);
            filePath = filePath.replaceFirst(strings[29], strings[72]);
            extension = convertOutType;
            // A non-null, non-zero converted flag means a converted copy already exists, so
            // nothing needs to be done here.
            if (fileItem.getConverted() != null && fileItem.getConverted() != 0) {
            } else {
                // convertFile runs before the check test, so a check request still triggers the
                // conversion before being told it is in progress.
                boolean checkResult = docManager.convertFile(fileItem, null, true, appCode);
                if (check == 1) {
                    setCheckResult(response, response.getOutputStream(), fileID, FILE_STATUS_CONVERTING, callback);
                    return;
                }
                if (!checkResult) {
                    // When conversion fails, a non-check request gets a 501.
                    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                    return;
                }
            }
        }

        String mime = ServletUtils.getContentType(extension.toLowerCase());
        // Extensions with no known MIME type fall back to a fixed table type.
        mime = StringUtils.isEmpty(mime) ? strings[47] : mime;
        response.setContentType(mime);

        // One specific extension also gets an explicit character encoding.
        if (strings[16].equalsIgnoreCase(extension)) {
            response.setCharacterEncoding(strings[30]);
        }
        String filename = fileItem.getFileName();
        // Inline requests from mobile clients get a generated name made of the current
        // milliseconds and the extension instead of the original file name.
        if (strings[35].equals(getType) && ServletUtils.isMobileRequest(request))
            filename = System.currentTimeMillis() + "" + extension;
        // getType, "inline" by default, becomes the disposition type, so the caller chooses
        // between display in the browser and a file download.
        String disposition = getType + strings[4] + ServletUtils.encodeFileName(filename);
        response.setHeader(strings[74], disposition);

        try {
            OutputStream outputStream = response.getOutputStream();
            // For inline requests with swf other than 1, the two listed extensions are rendered by
            // convertToJPG straight into the response instead of being downloaded.
            if (strings[35].equals(getType)
                    && swf != 1
                    && (extension.equals(strings[54])
                        || extension.equals(strings[60]))) {
				docManager.convertToJPG(fileItem, outputStream);
			} else {
				// Checks on the storage server whether the file exists before any download, so a
				// missing file can lead to reconversion below.
				boolean result = fileManager.exists(serverID, filePath + "" + storeFileName);

				if (result) {
					// A check request for an existing file is told it is available, and no content
					// is sent.
					if (check == 1) {
						setCheckResult(response, outputStream, fileID, FILE_STATUS_AVAILABLE, callback);
						return;
					}

					docManager.downloadFile(serverID, filePath, storeFileName, outputStream);
				}

				// When the output type is the fixed default, a fixed message is written with its
				// own content type, after any file content already written.
				if (strings[34].equals(convertOutType)) {
					String message = strings[52];
					response.setContentType(strings[61]);
					IOUtils.write(message, outputStream);
				} else if (Objects.equals(fileItem.getConverted(), 1) && !result) {
					// 转换文件
					boolean ok = docManager.convertFile(fileItem, null, true, appCode);

					if (check == 1) {
						setCheckResult(response, outputStream, fileID, FILE_STATUS_CONVERTING, callback);
						return;
					}

					if (!ok) {
						response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
					}
				}
			}
			
			// Check requests that reach this point are answered with the available code.
			if(check == 1){
				setCheckResult(response, outputStream, fileID, FILE_STATUS_AVAILABLE, callback);
				return;
			}
			
        	outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			// Exceptions whose class name contains a certain table entry are ignored; all others
			// are logged with a message.
			if(e.getClass().getName().indexOf(strings[10])==-1){
				Log.error(strings[71], e);
			}
        }
    }

    @ResponseBody
    @RequestMapping({"/doc/getDocList.htm"})
    public Map<String, Object> getDocList(int recID, int partID, int actID, Integer listID, int docAddPermission, String groupUUID, @RequestParam(required = false, defaultValue = "0") String addRight) {
        // The action definition ID limits the documents returned to those relevant to the current
        // step.
        int actDefID = mainManager.getActDefID(recID, actID, listID);
        Map bizInfo = docManager.getBizInfo(recID);
        int bizDocDefID = ValueUtils.getInt(bizInfo.get(strings[26]));
        // When the business info has no auto-create value, it counts as 0, which is off.
        int bizAutoCreate = ValueUtils.getInt(bizInfo.get(strings[3]), 0);
        List doc = docManager.getRecDoc(bizDocDefID, recID, actDefID, partID, groupUUID, addRight);
        // Required documents are inserted only when the caller has add permission and either
        // listID is 1 or the business has auto-create switched on; listID null skips the
        // insertion.
        if ((listID != null && (listID == 1 || bizAutoCreate == 1)) && docAddPermission == 1) {
            docManager.insertRequiredDoc(recID, partID, doc, actID);
        }
        Map<String, Object> map = new HashMap<>();
        map.put(strings[15], doc);
        // The count is taken from the same list that was handed to insertRequiredDoc.
        map.put(strings[50], doc.size());
        return map;
    }

    @ResponseBody
    @RequestMapping({"/doc/addDoc.htm"})
    public ResultInfo addDoc(String parentID, int recID, String docName, int docType, int copies, int pages, String appCode, HttpServletRequest request) {
        // The result starts at -1 and becomes 1 only after both the insert and the post-check hook
        // succeed; on an exception it keeps -1 and no message.
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            String newDocID = docManager.addDoc(parentID, humanID, recID, docName, docType, copies, pages);
            // The post-check hook runs for the new document with flag 1, as it does after
            // updateDoc.
            docManager.executeAfterDocChecked(recID, newDocID, humanID, 1);
            resultInfo.setCode(1);
            resultInfo.setMessage(strings[59]);
            resultInfo.setData(newDocID);
        } catch (Exception e) {
            Log.error(e);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping({"/doc/addDocGroup.htm"})
    public ResultInfo addDocGroup(HttpServletRequest request, String parentID, int recID) {
        int humanID = ServletUtils.getLogonHumanID(request);
        return docManager.addDocGroup(parentID, humanID, recID);
    }

    @ResponseBody
    @RequestMapping({"/doc/updateDocCheckState.htm"})
    public ResultInfo updateDocCheckState(int recID, String docID, boolean checked, Integer actID, HttpServletRequest request) throws Exception {
        return docManager.updateDocCheckState(docID, recID, ServletUtils.getLogonHumanID(request), checked, actID);
    }

    @ResponseBody
    @RequestMapping({"/doc/updateDoc.htm"})
    public ResultInfo updateDoc(String uuid, String docName, @RequestParam(required = false, defaultValue = "-1") int docType, @RequestParam(required = false, defaultValue = "-1") int copies, @RequestParam(required = false, defaultValue = "-1") int pages, int recID, HttpServletRequest request) {
        // Success is assumed, and an exception changes the result to -1 with an error message.
        ResultInfo resultInfo = new ResultInfo(1, strings[59]);
        try {
            int humanID = ServletUtils.getLogonHumanID(request);
            int result = docManager.updateDoc(uuid, docName, docType, copies, pages);
            // The post-check hook runs only when updateDoc reports exactly 1; any other count
            // skips it without an error.
            if (result == 1) {
                docManager.executeAfterDocChecked(recID, uuid, humanID, 1);
            }
        } catch (Exception e) {
            Log.error(e);
            resultInfo.setCode(-1);
            resultInfo.setMessage(strings[53]);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping({"/doc/getFileList.htm"})
    public Map<String, Object> getFileList(String docID, @RequestParam(required = false, defaultValue = "") Integer recID) {
        List docList = docManager.getFileList(docID, recID);
        Map<String, Object> map = new HashMap<>();
        map.put(strings[15], docList);
        return map;
    }

    @ResponseBody
    @RequestMapping({"/doc/getFileHistory.htm"})
    public Map<String, Object> getFileHistory(String fileID) {
        return ServletUtils.makeGrid(docManager.getFileHistory(fileID));
    }

    @ResponseBody
    @RequestMapping({"/doc/getFiles.htm"})
    public List<Map<String, Object>> getFiles(String folderID) {
        return docManager.getFiles(folderID);
    }

    @ResponseBody
    @RequestMapping({"/doc/getCustomDoc.htm"})
    public List<Map<String, Object>> getCustomDoc(int recID, int actID, int partID, @RequestParam(required = false, defaultValue = "") Integer listID) {
        int actDefID = mainManager.getActDefID(recID, actID, listID);
        return docManager.getCustomDoc(recID, actDefID, partID);
    }

    @ResponseBody
    @RequestMapping({"/doc/adjustRecDocs.htm"})
    public ResultInfo adjustRecDocs(@RequestBody Map<String, Object> param) {
        ResultInfo resultInfo = new ResultInfo(0);
        try {
            Integer recID = (Integer) param.get(strings[58]);
            List<Map<String, Object>> groupList = (List<Map<String, Object>>) param.get(strings[39]);
            docManager.adjustRecDocs(recID, groupList);
        } catch (Exception e) {
            Log.error(strings[17]);
            Log.error(e);
            resultInfo.setCode(-1);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping({"/doc/getDocFileCount.htm"})
    public Integer getDocFileCount(String docIDs) {
        return docManager.getDocFileCount(docIDs);
    }

    @ResponseBody
    @RequestMapping({"/doc/getExistFileDoc.htm"})
    public ResultInfo getExistFileDoc(String recID, String docIDStr) {
        return docManager.getExistFileDoc(recID, docIDStr);
    }

    @RequestMapping({"/doc/batchDownloadDoc.htm"})
    public String batchDownloadDoc(int recID, String docIDs, HttpServletRequest request, HttpServletResponse response, ModelMap map) {
        // The working folder is the directory named by the system property, followed by the record
        // ID.
        String fileFolder = System.getProperty(strings[76]) + '/' + recID;
        File file = new File(fileFolder);
        // File.delete removes only a file or an empty directory, so a folder left from an earlier
        // run with files in it remains, and mkdir then does nothing.
        if (file.exists()) {
            file.delete();
        }
        file.mkdir();
        InputStream inputStream = null;
        try {
            // On code 0 the manager has written the zip next to the folder, named as the folder
            // path plus a fixed suffix.
            ResultInfo resultInfo = docManager.batchDownloadDoc(recID, docIDs, fileFolder);
            if (resultInfo.getCode() == 0) {
                File zipFile = new File(fileFolder + strings[8]);
                // reset clears any headers or buffered output before the zip headers are set.
                response.reset();
                response.setContentType(strings[47]);
                response.setHeader(strings[27], strings[19] + recID + strings[8]);
                // The length is cast to int, which limits the declared Content-Length to zips
                // under 2 GB.
                response.setContentLength((int) zipFile.length());
                OutputStream outputStream = response.getOutputStream();
                inputStream = new FileInputStream(zipFile);
                IOUtils.copy(inputStream, outputStream);
                outputStream.flush();
                outputStream.close();
            } else {
                map.addAttribute(strings[13], resultInfo.getMessage());
                // On failure the message is placed in the model and an error view path under the
                // context path is returned.
                return request.getContextPath() + strings[20];
            }
        } catch (Exception e) {
            Log.error(e);
            map.addAttribute(strings[13], strings[64]);
            return request.getContextPath() + strings[20];
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.error(e);
                }
            }
        }
        // Returning null after writing the response means no view is rendered.
        return null;
    }

    @ResponseBody
    @RequestMapping({"/doc/getImageList.htm"})
    public List<TreeNode> getImageList(int recID, String docIDStr) {
        List list = new ArrayList();
        try {
            list = (List) docManager.getImageList(recID, docIDStr);
        } catch (Exception e) {
            Log.error(e);
        }
        return list;
    }

    @ResponseBody
    @RequestMapping({"/doc/modifyFileName.htm"})
    public ResultInfo modifyFileName(String fileID, String fileName) {
        return docManager.modifyFileName(fileID, fileName);
    }

    @ResponseBody
    @RequestMapping({"/doc/delDocFolder.htm"})
    public ResultInfo delDocFolder(int recID, String docID, HttpServletRequest request, int actID) {
        int humanID = ServletUtils.getLogonHumanID(request);
        return docManager.delDocFolder(recID, actID, humanID, docID);
    }

    @ResponseBody
    @RequestMapping({"/doc/getBatchDocLinkBizTree.htm"})
    public List<TreeNode> getBatchDocListBizTree() {
        return docManager.getBatchDocLinkBizTree();
    }

    @ResponseBody
    @RequestMapping({"/doc/batchDocLink.htm"})
    public ResultInfo batchDocLink(HttpServletRequest request, String rootDir, String bizInfoStr, String appCode){
        Human human = ServletUtils.getLogonHuman(request);
        Application application = ServletUtils.getApplication(request, appCode);
        String serverID = application.getParam(strings[31]);
        return docManager.batchDocLink(human, rootDir, bizInfoStr, serverID, appCode, mapper);
    }

    @ResponseBody
    @RequestMapping({"/doc/getRecFolderTree.htm"})
    public List<TreeNode> getRecFolderTree(HttpServletRequest request, int recID, int actDefID, int addRight, String folderID){
        int humanID = ServletUtils.getLogonHumanID(request);
        return docManager.getRecFolderTree(recID, actDefID, humanID, folderID, addRight);
    }

    @ResponseBody
    @RequestMapping({"/doc/getRecFiles.htm"})
    public List<Map<String, Object>> getRecFiles(int recID){
        return docManager.getRecFiles(recID);
    }

    @ResponseBody
    @RequestMapping({"/doc/makeSWF.htm"})
    public ResultInfo makeSWF(String input, String output) throws IOException {
        ResultInfo resultInfo = new ResultInfo();
        File sourceFolder = new File(input);
        // A path that is not a directory returns -1; otherwise every entry is passed to
        // batchConvert with the same output path, and the result keeps its default code.
        if (!sourceFolder.isDirectory()) {
            return new ResultInfo(-1);
        }
        for (File file : sourceFolder.listFiles()) {
            docManager.batchConvert(file, output);
        }
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping({"/listFile.htm"})
    public List<FileItem> listFile(String folderID){
        return docManager.listFile(folderID);
    }

    /**
     * Saves every part of every multipart field into folderID on the application's server, and
     * returns the created FileItems in the order they were saved.
     */
    @ResponseBody
    @RequestMapping({"/uploadFile.htm"})
    public ResultInfo uploadFile(String folderID, @RequestParam(defaultValue = "work") String appCode, String folderPath, HttpServletRequest httpRequest
    ) throws IOException {
        MultipartHttpServletRequest request = (MultipartHttpServletRequest) httpRequest;
        String serverID = getServerID(httpRequest, appCode);
        int humanID = ServletUtils.getLogonHumanID(request);
        Iterator iterator = request.getFileNames();
        List<FileItem> fileItems = new ArrayList<>();
        while (iterator.hasNext()) {
            List<MultipartFile> files = request.getFiles((String) iterator.next());
            for (MultipartFile file : files) {
                InputStream inputStream = file.getInputStream();
                String fileName = file.getOriginalFilename();
                FileItem fileItem = docManager.saveFile(serverID, folderID, humanID, folderPath, fileName, inputStream);
                fileItems.add(fileItem);
                // The stream is closed only after saveFile returns normally.
                inputStream.close();
            }
        }
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setData(fileItems);
        return resultInfo;
    }

    @ResponseBody
    @RequestMapping({"/renameFile.htm"})
    public ResultInfo renameFile(String fileID, String fileName){
        return docManager.renameFile(fileID, fileName);
    }

    /**
     * When fileID contains the separator, each part is looked up and deleted on its own and the
     * results are merged into one ResultInfo; otherwise a single file is deleted.
     */
    @ResponseBody
    @RequestMapping({"/deleteFile.htm"})
    public ResultInfo deleteFile(String fileID, HttpServletRequest httpRequest){
        int humanID = ServletUtils.getLogonHumanID(httpRequest);
        if(fileID.indexOf("") != - 1){
            String[] fileIDs = fileID.split("");
            List result = new ArrayList();
            for (String id : fileIDs) {
                FileItem fileItem = docManager.getFileItem(id);
                result.add(docManager.deleteFile(fileItem, humanID, -1));
            }
            return ServletUtils.mergeResultInfo(result);
        }else{
            FileItem fileItem = docManager.getFileItem(fileID);
            return docManager.deleteFile(fileItem, humanID, -1);
        }
    }

    @ResponseBody
    @RequestMapping({"/deleteFolder.htm"})
    public ResultInfo deleteFolder(String folderID, HttpServletRequest httpRequest){
        int humanID = ServletUtils.getLogonHumanID(httpRequest);
        return docManager.deleteFolder(folderID, humanID, -1);
    }

    @ResponseBody
    @RequestMapping({"/getFiles.htm"})
    public List<FileItem> getFileItems(String fileIdList){
        // A blank ID list returns an empty list without calling DocManager.
        if(StringUtils.isNotBlank(fileIdList)) {
            return docManager.getFileItems(fileIdList);
        }
        return new ArrayList<>();
    }

    @RequestMapping({"/downloadFiles.htm"})
    public void downloadFiles(String fileIdList, HttpServletResponse response) throws IOException {
        List<FileItem> fileItems = docManager.getFileItems(fileIdList);
        // A temporary folder named with a UUID keeps concurrent downloads apart.
        File tempDir = new File(FileUtils.getTempDirectory(), cn.com.quaralio.util.StringUtils.makeUUID());
        tempDir.mkdir();
        List files = new ArrayList();
        for (FileItem fileItem : fileItems) {
            // Each file goes into its own numbered subfolder (0, 1, 2, ...), so two files with the
            // same name do not overwrite each other.
            File fileDir = new File(tempDir, String.valueOf(files.size()));
            fileDir.mkdir();
            File file = new File(fileDir, fileItem.getFileName());
            files.add(file.getAbsolutePath());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileManager.download(fileItem.getServerID(), fileItem.getFilePath() + "" + fileItem.getStoreFileName(), fileOutputStream);
            fileOutputStream.close();
        }
        // All collected files are written to the response, and the whole temporary folder is then
        // deleted with forceDelete.
        ServletUtils.writeFilesToResponse(response, files);
        FileUtils.forceDelete(tempDir);
    }
}
