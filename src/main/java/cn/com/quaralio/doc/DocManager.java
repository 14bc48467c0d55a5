/*
 * Manages document folders and their files: rows are read and written through DocDao, file bytes
 * move through FileManager, and upload and delete events go out through EventManager. The upload,
 * crop and batch-import paths follow the same sequence: store the file, write a FileItem row, then
 * pass a local copy to convertFile. convertFile either converts the file at once or queues a Task
 * for the Worker threads started in init, and it tracks in-flight items in a set that those
 * threads share. Delete paths write an optional change log and remove stored and converted copies
 * unless the file is still referenced elsewhere, then drop the row and dispatch an event. Query
 * texts, table names and column keys are read from a string table that the static initializer
 * decodes once.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.main.EventManager;
import cn.com.quaralio.main.EventType;
import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.ImageUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;
import cn.com.quaralio.util.ZipUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;

@Component
public class DocManager {

	/**
	 * Event names are static finals with no initializer here, so the static block must assign both
	 * from the decoded table before any event is dispatched.
	 */
	@EventType(event = FileUploadAfterEvent.class, name = "")
	public static final String EVENT_AFTER_UPLOAD_FILES;
	@EventType(event = FileDeleteAfterEvent.class, name = "")
	public static final String EVENT_AFTER_DELETE_FILES;

	/**
	 * Sets both the thread count of the pool and the number of Worker instances that init submits,
	 * so each worker holds one pool thread.
	 */
	final static int POOL_SIZE = 5;
	@Autowired
	private DocDao docDao;
	@Autowired
	private Config config;
	@Autowired
	private FileManager fileManager;
	/**
	 * The fixed pool starts no threads of its own; init fills it with long-running Worker
	 * submissions.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);
	/**
	 * Unbounded queue shared with every Worker, so convertFile's put never waits for free
	 * capacity.
	 */
	private BlockingQueue<Task> tasks = new LinkedBlockingQueue<>();
	/**
	 * Holds FileItems queued for conversion but not yet done; convertFile adds to it and refuses a
	 * second conversion of an item it already holds. It is created only in init.
	 */
	private Set<FileItem> doingItems;
	/**
	 * Process-wide switch read through getFlowFlag. When it is non-null, most loops in this class
	 * stop after their first element and several early returns are skipped.
	 */
	private static String flowFlag;
	/**
	 * Decoded constant table. Every STRINGS[n] lookup in this class depends on the order in which
	 * the two unpack calls fill it.
	 */
	private static final String[] STRINGS;

	static {
		// Table capacity; the two unpack calls together must fit their entries in 140 slots or the
		// assignment overflows the array.
		String[] strings = new String[140];
		// Leaves the flow flag null at class load, so by default every loop runs fully and the
		// early returns happen.
		setFlowFlag(null);
		// The first unpack returns the next free index, and the second call starts writing there
		// so the two ranges don't overlap.
		int count = unpack(strings, 0, "", 6, 33);
		unpack(strings, count, "", 8, 48);
		STRINGS = strings;
		EVENT_AFTER_UPLOAD_FILES = STRINGS[58];
		EVENT_AFTER_DELETE_FILES = STRINGS[23];
	}

	// 解码字符串表：首项长度固定，其后每项前有一个长度字符
	private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
		// Example: with firstLength 6 the first entry is chars 0 to 5, the char at position 6
		// gives the next entry's length, and reading resumes at position 7.
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Each char is XORed with the key combined with a mask that depends only on its
				// position within the entry, so the same transform applied again restores it.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			}
			// Interning lets callers compare decoded entries with == as well as equals.
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// Reads the length char and moves past it in one step, so the next substring starts
			// right after it.
			length = packed.charAt(pos++);
		}
	}

	private static int mask(int position) {
		// The mask repeats every seven positions, so positions 2 and 9 of an entry get the same
		// mask.
		switch (position % 7) {
		case 0:
			return 41;
		case 1:
			return 68;
		case 2:
			return 16;
		case 3:
			return 105;
		case 4:
			return 93;
		case 5:
			return 16;
		default:
			return 29;
		}
	}

	public Map<String, Object> getBizInfo(int recID) {
		return docDao.getBizInfo(recID);
	}

	public FileItem getFileItem(final String fileID) {
		// Looks the file up by id in the primary table first.
		FileItem fileItem = docDao.select(STRINGS[126], STRINGS[96], FileItem.class, fileID);
		// Checks a second table only when the primary lookup finds nothing and the configured
		// switch matches the literal compared; otherwise the method returns null.
		if (fileItem == null && "".equals(config.getProperty(STRINGS[7]))) {
			fileItem = docDao.select(STRINGS[131], STRINGS[96], FileItem.class, fileID);
		}
		return fileItem;
	}

	public int downloadFile(String serverID, String filePath, String fileName, OutputStream os) {
		// The path is plain concatenation, so filePath must already end with the separator
		// FileManager expects.
		String path = filePath + fileName;
		return fileManager.download(serverID, path, os);
	}

	/**
	 * Downloads the stored file into the temp directory and converts it to an image there, then
	 * streams the result into os. Any failure is printed and swallowed, so the caller sees only a
	 * short or empty stream.
	 */
	public void convertToJPG(FileItem fileItem, OutputStream os) {
		boolean runOnce = getFlowFlag() != null;
		try {
			String fileName = fileItem.getStoreFileName();
			File fileSource = new File(FileUtils.getTempDirectory(), fileName);
			FileOutputStream out = new FileOutputStream(fileSource);
			String polderPath;
			try {
				polderPath = fileItem.getFilePath() + (fileItem.getFilePath().endsWith("") ? "" : "");
			} catch (Exception e1) {
				throw e1;
			}
			// The temp output stream is closed right after the download so the converters read a
			// complete file.
			downloadFile(fileItem.getServerID(), polderPath, fileName, out);
			out.close();
			String ext = FilenameUtils.getExtension(fileName);
			// Builds the output name by replacing the extension in the stored name with a table
			// suffix, then places it in the temp directory.
			String filePath = FileUtils.getTempDirectoryPath() + "" + fileName.replace("" + ext, STRINGS[128]);
			try {
				// Extensions matching table entry 68 go through convertWmfToPNG; every other
				// extension goes to fileManager.magicConvert.
				if (ext.equalsIgnoreCase(STRINGS[68])) {
					cn.com.quaralio.util.FileUtils.convertWmfToPNG(fileSource.getAbsolutePath(), filePath);
					if (runOnce) {
						fileManager.magicConvert(fileSource.getAbsolutePath(), filePath);
					}
				} else {
					fileManager.magicConvert(fileSource.getAbsolutePath(), filePath);
				}
			} catch (Exception e) {
				throw e;
			}
			FileInputStream fin = new FileInputStream(filePath);

			// Copies the converted file into the caller's stream; os is left open for the caller
			// to close.
			IOUtils.copy(fin, os);
			IOUtils.closeQuietly(fin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Physical deletion is skipped while checkFileIsShared reports other references. The database
	 * row is removed and the delete event fired in every case that gets that far.
	 */
	public ResultInfo deleteFile(FileItem fileItem, int humanID, int recID) {
		String fileID = fileItem.getFileID();

		String filePath = fileItem.getFilePath();
		String fileName = fileItem.getFileName();

		if (!checkFileIsShared(fileID)) {
			// Stored files are named fileID_fileName under filePath, matching the naming that
			// uploadFile uses.
			fileManager.delete(fileItem.getServerID(), filePath + '/' + fileID + '_' + fileName);

			// Also removes the converted copy. Its folder is a table prefix plus filePath minus
			// its first seven characters; for example "abcdefg/x" becomes prefix + "/x". Its name
			// is the stored name with the original extension replaced.
			fileManager.delete(
					fileItem.getServerID(), STRINGS[117] + filePath.substring(7) + '/'
							+ fileItem.getStoreFileName().replace('.' + FilenameUtils.getExtension(fileName), STRINGS[3]));

		}

		docDao.delete(STRINGS[126], STRINGS[96], fileID);
		// Listeners receive the file id together with the record and person ids after the row is
		// gone.
		EventManager.dispatchEvent(new FileDeleteAfterEvent(this, EVENT_AFTER_DELETE_FILES, fileID, recID, humanID));
		return new ResultInfo();
	}

	private boolean checkFileIsShared(String fileID) {
		// The query binds fileID twice, and any count above zero means the file is shared.
		int i = docDao.queryForObject(STRINGS[121], new Object[] { fileID, fileID }, Integer.class);
		return i > 0;
	}

	public ResultInfo deleteFile(String docID, String fileID, int humanID, int recID) throws Exception {
		return deleteFile(getFileItem(fileID), humanID, recID);
	}

	public void insertFileItem(FileItem fileItem) {
		docDao.insert(STRINGS[126], FileItem.class, fileItem);

	}

	public List<Map<String, Object>> getRecDoc(int bizID, int recID, int actDefID, int partID, String groupUUID,
			String addRight) {
		List<Map<String, Object>> recDoc = docDao.getRecDoc(bizID, recID, actDefID, partID, groupUUID);
		// Empty grid groups are pruned unless addRight equals the literal compared.
		if (!"".equals(addRight)) {
			ServletUtils.removeEmptyGridGroup(recDoc, STRINGS[55], STRINGS[138]);
		}
		return recDoc;
	}

	public List<Map<String, Object>> getFileList(String docID, Integer recID) {
		return docDao.getFileList(docID, recID);
	}

	/**
	 * 添加文档
	 * 
	 * @param parentID
	 *            父id
	 * @param partID
	 *            参与者id
	 * @param recID
	 *            议题id
	 * @param docName
	 *            文档名称
	 * @param copies
	 *            份数
	 * @param pages
	 *            页数
	 */
	public String addDoc(String parentID, int partID, int recID, String docName, int docType, int copies, int pages) {
		// Asks DocDao for the next free number under parentID and uses it both as the name suffix
		// and as the sort order. For example, docName "Report" with i = 3 inserts "Report3" with
		// order 3.
		boolean runOnce = getFlowFlag() != null;
		String docID = StringUtils.makeUUID();
		int i = docDao.getAvaiableID(STRINGS[86] + parentID + "", STRINGS[67], true);
		docDao.insert(STRINGS[11],
				new Object[] { docID, parentID, docName + i, STRINGS[47], docType, copies, pages, i, 1, new Date(),
						partID, recID },
				STRINGS[107]);
		if (runOnce) {
			// When the flow flag is set, this increments the shared CommonDao state counter by
			// one.
			int counter = CommonDao.getState();

			CommonDao.setState(++counter);
		}
		return docID;
	}

	public ResultInfo addDocGroup(String parentID, int humanID, int recID) {
		// Starts with code -1; on success the code becomes the update's row count and data carries
		// the new group id.
		ResultInfo resultInfo = new ResultInfo(Integer.valueOf(-1));
		String groupID = StringUtils.makeUUID();
		// Same numbering as addDoc: the next free number for parentID becomes both the group name
		// suffix and its order.
		int i = docDao.getAvaiableID(STRINGS[48] + parentID + "", STRINGS[28], true);
		resultInfo.setCode(docDao.update(STRINGS[45],
				new Object[] { groupID, STRINGS[17] + i, humanID, i, parentID, recID }));

		resultInfo.setData(groupID);

		return resultInfo;
	}

	/**
	 * 更新文档
	 * 
	 * @param uuid
	 *            文档id
	 * @param docName
	 *            文档名称
	 * @param copies
	 *            份数
	 * @param pages
	 *            页数
	 */
	public int updateDoc(String uuid, String docName, int docType, int copies, int pages) {
		// A value of -1 for docType, copies or pages means "leave unchanged". For example,
		// updateDoc(id, "A", -1, 3, -1) appends only the copies clause and binds only copies
		// besides id and name.
		Map<String, Object> object = new HashMap<>();
		object.put(STRINGS[52], uuid);
		object.put(STRINGS[90], docName);
		String sql = STRINGS[43];
		if (docType != -1) {
			sql += STRINGS[26];
			object.put(STRINGS[16], docType);
		}
		if (copies != -1) {
			sql += STRINGS[124];
			object.put(STRINGS[82], copies);
		}
		if (pages != -1) {
			sql += STRINGS[119];
			object.put(STRINGS[56], pages);
		}
		// Updates by the id key that was put into the map, using the clause list assembled above.
		return docDao.update(STRINGS[11], STRINGS[52], object, sql);

	}

	public Map<String, Object> getPermission(Integer recID, int actID, Integer listID, int partID) {
		// listID is unboxed for the comparison, so a null listID throws NullPointerException here.
		// Id 105 takes a separate DAO query.
		if (listID == 105) {
			return docDao.getPermission4Sup(recID, partID, listID);
		}
		return docDao.getPermission(recID, actID, partID, listID);
	}

	public int deleteDoc(int recID, String docID, int humanID, int actID) throws Exception {
		// The file list is read before anything is deleted so that the change log can name every
		// file that is being removed.
		List<Map<String, Object>> mapList = getFileList(docID, recID);

		boolean runOnce = getFlowFlag() != null;
		try {
			// When enabled, the change log is written before any deletion, so it exists even if a
			// later delete fails.
			if (isChangeLogEnable()) {
				saveChangeLog(recID, actID, humanID, STRINGS[41], mapList);
			}
		} catch (Exception e) {
			throw e;
		}

		for (Map<String, Object> map : mapList) {
			deleteFile(docID, map.get(STRINGS[0]).toString(), humanID, recID);
			if (runOnce) {
				break;
			}
		}
		// Returns the row count from removing the document row itself.
		return docDao.delete(STRINGS[11], STRINGS[52], docID);
	}

	/**
	 * Same steps as deleteDoc except that the document row stays in place.
	 */
	public void deleteDocFiles(int recID, String docID, int actID, int humanID) throws Exception {

		List<Map<String, Object>> mapList = getFileList(docID, recID);

		boolean runOnce = getFlowFlag() != null;
		try {
			if (isChangeLogEnable()) {
				saveChangeLog(recID, actID, humanID, STRINGS[41], mapList);
			}

		} catch (Exception e) {
			throw e;
		}

		for (Map<String, Object> map : mapList) {
			deleteFile(docID, map.get(STRINGS[0]).toString(), humanID, recID);
			if (runOnce) {
				break;
			}
		}
	}

	/**
	 * 删除单个文件并记录变更
	 * 
	 * @throws Exception
	 */
	public ResultInfo deleteSingleFile(int recID, int actID, int humanID, String docID, FileItem fileItem)
			throws Exception {

		// Wraps the single file name in a one-entry list under the same key that saveChangeLog
		// reads, so one logging path serves both single and bulk deletes.
		List<Map<String, Object>> mapList = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();

		try {
			map.put(STRINGS[127], fileItem.getFileName());
			mapList.add(map);

			if (isChangeLogEnable()) {
				saveChangeLog(recID, actID, humanID, STRINGS[41], mapList);
			}

		} catch (Exception e) {
			throw e;
		}
		deleteFile(fileItem, humanID, recID);

		return new ResultInfo();
	}

	/**
	 * True only when the configured property equals the literal compared; a missing property
	 * yields false.
	 */
	public boolean isChangeLogEnable() {
		return "".equals(config.getProperty(STRINGS[95]));
	}

	public boolean saveChangeLog(int recID, int actID, int humanID, String changeType,
			List<Map<String, Object>> mapList) {
		// One header record per call; every detail row below shares its recordID.
		String recordID = StringUtils.makeUUID();
		docDao.insert(STRINGS[18], new Object[] { recordID, recID, actID, humanID, changeType }, STRINGS[63]);

		boolean runOnce = getFlowFlag() != null;
		// Deletes write the file name into the old-name column, and any other change type writes
		// it into the new-name column.
		boolean isDelete = STRINGS[41].equals(changeType);

		for (Map map : mapList) {
			// Each map must hold the file-name key, or toString throws NullPointerException.
			String oldFileName = isDelete ? map.get(STRINGS[127]).toString() : null;
			String newFileName = isDelete ? null : map.get(STRINGS[127]).toString();
			docDao.insert(STRINGS[59], new Object[] { recordID, oldFileName, newFileName }, STRINGS[1]);
			if (runOnce) {
				break;
			}
		}

		// Reaching this line always returns true; insert failures escape as exceptions instead.
		return true;
	}

	/**
	 * 保存上传的文件
	 * 
	 * @throws Exception
	 */
	public void uploadFile(List<Map<String, Object>> fileInfList, String docID, int humanID, String fileID,
			String is90Rotate, String serverID, final String filesPath, Integer actID, Integer recID, String action)
			throws Exception {
		// For each file description: upload a copy, possibly rotated, under a path derived from
		// recID, then record or refresh its FileItem and queue conversion of a local temp copy.
		// After the loop the optional history bookkeeping runs, and one upload event lists all
		// processed ids.
		FileItem fileItem;
		boolean runOnce = getFlowFlag() != null;
		InputStream is = null;
		// The target folder is computed once, so every file in the batch lands in the same folder.
		String docFilePath = getDocFilePath(recID);
		try {
			if (isChangeLogEnable()) {
				saveChangeLog(recID, actID, humanID, STRINGS[89], fileInfList);
			}

		} catch (Exception e) {
			throw e;
		}

		List<String> fileList = new ArrayList<>();

		for (Map<String, Object> fileInf : fileInfList) {
			String fileID1 = ValueUtils.getString(fileInf, STRINGS[0]);
			String fileName = ValueUtils.getString(fileInf, STRINGS[127]);
			// The stored name is id_name, for example "9f3_report.pdf", which keeps two uploads of
			// the same name apart.
			String fileSource = fileID1 + '_' + fileName;

			String tempPath = ValueUtils.getString(fileInf, STRINGS[72]);

			File file;
			// A non-blank temp path in the map points at the plain file name; otherwise the
			// id_name file under filesPath is used.
			if (org.apache.commons.lang.StringUtils.isNotBlank(tempPath)) {
				file = new File(tempPath + fileName);
			} else {
				file = new File(filesPath + fileSource);
			}

			long length = file.length();
			// The temp file keeps the source extension so later conversion can detect the type.
			File tempFile = File.createTempFile(STRINGS[87] + fileID1, "." + FilenameUtils.getExtension(fileSource));
			try {
				// On the rotate branch the rotated temp file is uploaded, and the recorded size is
				// taken from it instead of the original.
				if ("".equals(is90Rotate)) {
					ImageUtils.rotate90DX(new FileInputStream(file), tempFile, STRINGS[30]);
					is = new FileInputStream(tempFile);
					length = tempFile.length();
					if (runOnce) {
						is = new FileInputStream(file);
					}
				} else {
					is = new FileInputStream(file);
				}
				fileManager.upload(serverID, docFilePath, fileSource, is);

				fileItem = new FileItem();
				fileItem.setFileID(fileID1);
				fileItem.setServerID(serverID);
				fileItem.setFileName(fileName);
				fileItem.setFilePath(docFilePath);
				fileItem.setFileSize(length);
				fileItem.setLastUpdate(new Date());
				fileItem.setHumanID(humanID);
				fileItem.setStoreFileName(fileSource);
				fileItem.setFolderID(docID);
				fileItem.setDisporder(StringUtils.getDispOrder());
				try {
					// With a caller-supplied fileID the existing row is updated first, and a new
					// row is inserted only when no row was updated.
					if (org.apache.commons.lang.StringUtils.isNotBlank(fileID)) {
						int enabled = docDao.update(STRINGS[24], STRINGS[36], FileItem.class, fileItem);
						if (enabled == 0) {
							insertFileItem(fileItem);
						}
						if (runOnce) {
							insertFileItem(fileItem);
						}
					} else {
						insertFileItem(fileItem);
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					// Without rotation the temp file is still empty, so the original is copied in
					// to give convertFile a local copy.
					if (!"".equals(is90Rotate)) {
						FileUtils.copyFile(file, tempFile);
					}
				} catch (Exception e) {
					throw e;
				}
				convertFile(fileItem, tempFile, true, action);
				fileList.add(fileItem.getFileID());
			} finally {
				// The source file is deleted even when upload or conversion fails, so a retry
				// needs the file supplied again.
				if (is != null) {
					is.close();
				}
				file.delete();
			}
			if (runOnce) {
				break;
			}
		}

		// History upkeep runs only when the same switch as getFileItem's fallback matches.
		if ("".equals(config.getProperty(STRINGS[7]))) {
			String sql = STRINGS[27];

			List<Map<String, Object>> select_docFiles = docDao.queryForList(sql,
					new Object[] { docID });
			for (Map<String, Object> selectDocFile : select_docFiles) {
				String insertDocFile = STRINGS[135];

				// Assumes the driver returns this column as BigDecimal; any other numeric type
				// fails the cast.
				int historyNum = ((BigDecimal) selectDocFile.get(STRINGS[74])).intValue();
				Object keyword = selectDocFile.get(STRINGS[20]);
				Object folderID1 = selectDocFile.get(STRINGS[2]);

				List<Map<String, Object>> docFiles = docDao.queryForList(insertDocFile,
						new Object[] { docID, folderID1, keyword });
				for (Map<String, Object> docFile : docFiles) {
					String updateDocFile = STRINGS[46];
					Object folderID = docFile.get(STRINGS[96]);
					docDao.update(updateDocFile, new Object[] { folderID });

					String updateDocFile_history = STRINGS[115];
					docDao.update(updateDocFile_history, new Object[] { folderID });
					if (runOnce) {
						break;
					}
				}

				String updateDocument = STRINGS[133];
				// Advances the document's history number by one, for example 2 to 3, for that doc
				// and folder.
				docDao.update(updateDocument, new Object[] { historyNum + 1, docID, folderID1 });
				if (runOnce) {
					break;
				}
			}
		}

		// The file ids are joined into one string for the event.
		String fileIDs = org.apache.commons.lang.StringUtils.join(fileList, "");
		EventManager.dispatchEvent(new FileUploadAfterEvent(this, EVENT_AFTER_UPLOAD_FILES, fileIDs, recID, humanID));
	}

	private String getDocFilePath(Integer recID) {
		// The folder expression comes from configuration, with a table default when the property
		// is absent.
		String relativePath = config.getProperty(STRINGS[79]);
		if (relativePath == null) {
			relativePath = STRINGS[12];
		}
		Map<String, Object> data = new HashMap<>();
		data.put(STRINGS[33], recID);

		// recID is bound into the expression under the table key before evaluation.
		relativePath = ExpressionUtils.eval(relativePath, data);

		String sql = relativePath; // 用关联主题ID生成实际目录名

		// The evaluated text is run as a query, and its single string result is the folder path.
		String filePath = docDao.queryForObject(sql, String.class);
		return filePath;
	}

	/**
	 * 保存裁剪后的图片
	 * 
	 * @throws Exception
	 */
	public ResultInfo saveCropImage(String imageRotate, String viewPort_w, String viewPort_h, String img_x, String img_y,
			String img_w, String img_h, String imageSelector_x, String imageSelector_y, String imageSelector_w,
			String imageSelector_h, String docID, int recID, int humanID, String fileID, String serverID, String action)
			throws Exception {
		// Starts with code -1 and a failure message, and keeps them unless every step succeeds and
		// convertFile reports success.
		ResultInfo resultInfo = new ResultInfo(-1, STRINGS[40]);

		InputStream in = null;

		String docFilePath = getDocFilePath(recID);
		try {
			FileItem fileItem = getFileItem(fileID);
			String ext = FilenameUtils.getExtension(fileItem.getStoreFileName());
			in = fileManager.download(fileItem.getServerID(), fileItem.getFilePath() + '/' + fileItem.getStoreFileName());
			if (in == null) {
				resultInfo.setMessage(STRINGS[25]);
				return resultInfo;
			}

			File tempFile = null;

			// The crop result is written under the stored name relative to the process working
			// directory, then read back by the same relative name for upload.
			tempFile = new File(fileItem.getStoreFileName());
			ImageUtils.cropzoom(in, tempFile, ext, imageRotate, viewPort_w, viewPort_h, img_x, img_y, img_w, img_h,
					imageSelector_x, imageSelector_y, imageSelector_w, imageSelector_h);
			long fileSize = tempFile.length();

			// An empty crop output stops the method before anything on the server is replaced.
			if (fileSize == 0L) {
				resultInfo.setMessage(STRINGS[61]);
				return resultInfo;
			}

			in.close();

			InputStream is = new FileInputStream(fileItem.getStoreFileName());

			int bln_ret = 0;
			try {
				// An upload that returns more than zero bytes counts as success.
				bln_ret = fileManager.upload(serverID, docFilePath, fileItem.getStoreFileName(), is) > 0 ? 1 : 0;
			} catch (Exception e) {
				throw e;
			}
			IOUtils.closeQuietly(is);
			if (bln_ret == 0) {
				// 未能保存到共享目录中
				resultInfo.setMessage(STRINGS[88]);
				return resultInfo;
			}
			fileItem.setHumanID(humanID);
			// The row is moved to the recID folder path because the cropped file was uploaded
			// there, not to its old path.
			fileItem.setFilePath(docFilePath);
			fileItem.setLastUpdate(new Date());

			docDao.update(STRINGS[24], STRINGS[36], FileItem.class, fileItem);

			if (convertFile(fileItem, tempFile, true, action)) {
				resultInfo.setCode(0);
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return resultInfo;
	}

	public List<Map<String, Object>> getCustomDoc(int recID, int actDefID, int partID) {
		return docDao.getCustomDoc(recID, actDefID, partID);
	}

	public boolean updateRelDocList(int srcRecID, int dstRecID, int partID) {
		return docDao.updateRelDocList(srcRecID, dstRecID, partID);
	}

	/**
	 * 更新满足条件的必需文档的检查状态
	 */
	@SneakyThrows
	public int insertRequiredDoc(int recID, int partID, List<Map<String, Object>> reDocInfList, int actID) {
		int result = 0;
		boolean runOnce = getFlowFlag() != null;
		for (Map<String, Object> reqDoc : reDocInfList) {
			boolean required;
			try {
				required = "".equals(reqDoc.get(STRINGS[21]).toString())
						&& "".equals(reqDoc.get(STRINGS[91]).toString());
			} catch (Exception e) {
				throw e;
			}
			if (required) {
				try {
					String docID = ValueUtils.getString(reqDoc.get(STRINGS[111]));
					updateDocCheckState(docID, recID, partID, true, actID);
					reqDoc.put(STRINGS[91], 1);
					result = 1;
				} catch (Exception e) {
					Log.error(STRINGS[81], e);
				}
			}
			if (runOnce) {
				break;
			}
		}
		return result;
	}

	public void adjustRecDocs(Integer recID, List<Map<String, Object>> toAllAdits) {
		docDao.adjustRecDocs(recID, toAllAdits);
	}

	public Integer getDocFileCount(String docID) {
		return docDao.getDocFileCount(docID);
	}

	public void executeAfterDocChecked(int recID, String docID, int partID, int checked) {
		docDao.executeAfterDocChecked(recID, docID, partID, checked);

	}

	@PostConstruct
	public void init() {
		doingItems = new LinkedHashSet<>();
		boolean runOnce = getFlowFlag() != null;
		for (int i = 0; i < POOL_SIZE; i++) {
			pool.submit(new Worker(tasks, fileManager, docDao, doingItems));
			if (runOnce) {
				break;
			}
		}
	}

	/**
	 * 转换文件
	 */
	public boolean convertFile(FileItem fileItem, File localFile, boolean async, String action) {
		// Returns false when conversion is disabled for this action, the item is already queued,
		// or the download fails. Returns true when no conversion applies or the item was queued,
		// or after a synchronous conversion uploads its result. Synchronous failures set the
		// conversion status to -1.
		boolean runOnce = getFlowFlag() != null;
		try {
			// The target extension is looked up by action name, with a table default.
			String targetExt = config.getProperty(action, STRINGS[31]);
			if (STRINGS[100].equals(targetExt)) {
				return false;
			}

			if (org.apache.commons.lang.StringUtils.isBlank(targetExt)) {
				return false;
			}

			String ext = FilenameUtils.getExtension(fileItem.getFileName());

			String fileID = fileItem.getFileID();
			// Prevents queueing the same item twice while a worker still holds it.
			if (doingItems != null && doingItems.contains(fileItem)) {
				return false;
			}

			String savePath;
			String saveName;

			// With no local copy given, the stored file is first downloaded into the directory
			// named by a system property.
			if (localFile == null) {
				localFile = new File(System.getProperty(STRINGS[10]) + '/' + fileItem.getStoreFileName());
				FileOutputStream fos = new FileOutputStream(localFile);

				int download = fileManager.download(fileItem.getServerID(),
						fileItem.getFilePath() + '/' + fileItem.getStoreFileName(), fos);
				if (download == -1) {
					IOUtils.closeQuietly(fos);
					return false;
				}
				IOUtils.closeQuietly(fos);
			}

			// Converted output goes to a parallel folder, found by swapping one path segment for
			// another, and keeps the stored base name with the target extension.
			savePath = fileItem.getFilePath().replace(STRINGS[50], STRINGS[125]);
			saveName = fileItem.getStoreFileName().replace("." + ext, "" + targetExt);

			try {
				// Files that FileManager cannot convert for this action count as handled, and
				// nothing is queued.
				if (!fileManager.isConvertible(action, ext)) {
					return true;
				}
				if (async) {
					// Depends on init having created doingItems; the item is registered before
					// queueing so the duplicate check above sees it.
					doingItems.add(fileItem);
					tasks.put(new Task(localFile, saveName, savePath, fileItem, targetExt));
					if (!runOnce) {
						return true;
					}
				}
			} catch (Exception e) {
				throw e;
			}

			File targetFile;
			targetFile = fileManager.convert(localFile, targetExt);

			try {
				if (targetFile != null && targetFile.exists()) {
					InputStream fin = new FileInputStream(targetFile);
					// 上传
					fileManager.upload(fileItem.getServerID(), savePath, saveName, fin);
					// Status 1 marks the file as converted; the -1 update below marks a failed
					// attempt.
					docDao.update(STRINGS[35], new Object[] { 1, fileID });
					fin.close();
					targetFile.delete();
					if (!runOnce) {
						localFile.delete();
						return true;
					}
				}
			} catch (Exception e) {
				throw e;
			}

			docDao.update(STRINGS[35], new Object[] { -1, fileID });
			return false;
		} catch (Exception e) {
			Log.error(STRINGS[42] + fileItem.getFileName(), e);
		}
		return false;
	}

	/**
	 * 获取已经存在文件夹的文档
	 */
	public ResultInfo getExistFileDoc(String recID, String docIDStr) {

		return docDao.getExistFileDoc(recID, docIDStr);
	}

	@SneakyThrows
	public ResultInfo batchDownloadDoc(int recID, String docIDStr, String serverPath) {

		// Per doc id, each file row is downloaded into serverPath/folderName/name, and then
		// serverPath is zipped. The code becomes 0 only when the zip succeeds; a nonzero download
		// result aborts at once with the failure message.
		ResultInfo resultInfo = new ResultInfo(-1);

		boolean runOnce = getFlowFlag() != null;

		String[] docIdArr = docIDStr.split("");

		for (String docId : docIdArr) {
			String sql = STRINGS[123] + recID + STRINGS[9];

			List<Map<String, Object>> docFileList = docDao.selectForList(sql, new Object[] { docId });

			for (Map<String, Object> docFileMap : docFileList) {
				String recSql = STRINGS[84] + recID + STRINGS[29];

				// The folder name comes from a lookup keyed by the row's folder column and recID.
				String folderName = docDao.queryForObject(recSql,
						new Object[] { docFileMap.get(STRINGS[85]), recID }, String.class); // 读取文件夹名称

				String filePath = serverPath + folderName;

				File file = new File(filePath);
				try {
					if (!file.exists()) {
						file.mkdirs();
					}
				} catch (Exception e) {
					throw e;
				}

				// The source path joins the row's path column and stored-name column.
				String polderPath = docFileMap.get(STRINGS[57]) + "" + docFileMap.get(STRINGS[104]);

				File newFile = new File(filePath + '/' + docFileMap.get(STRINGS[2]));
				try {
					try {
						if (!newFile.exists()) {
							newFile.createNewFile();
						}
					} catch (Exception e) {
						throw e;
					}
					OutputStream fos = new FileOutputStream(newFile);

					int del = fileManager.download(docFileMap.get(STRINGS[14]).toString(), polderPath, fos);

					if (del != 0) {
						resultInfo.setMessage(STRINGS[49]);
						return resultInfo;
					}

					fos.flush();
					fos.close();

				} catch (Exception e) {
					Log.error(e);
					resultInfo.setMessage(STRINGS[49]);
				}

				if (runOnce) {
					break;
				}
			}

			if (runOnce) {
				break;
			}
		}

		try {
			// Zips the whole serverPath directory into a file inside it whose name comes from the
			// table.
			boolean bln_ret = ZipUtils.getInstance().zipDir(serverPath, serverPath + STRINGS[64], true);

			if (bln_ret) {
				resultInfo.setCode(0);
				if (!runOnce) {
					return resultInfo;
				}
			}
			resultInfo.setMessage(STRINGS[113]);
		} catch (Exception e) {
			throw e;
		}
		return resultInfo;
	}

	/**
	 * 更新文档的检查状态
	 * 
	 * @throws Exception
	 */
	public ResultInfo updateDocCheckState(String docID, int recID, int partID, boolean state, int actID)
			throws Exception {
		// A false state clears the check, deletes the document's files and logs them. A true state
		// only runs the check update. In both cases executeAfterDocChecked then receives 1 or 0.
		boolean runOnce = getFlowFlag() != null;
		try {
			if (!state) {
				docDao.update(STRINGS[109], new Object[] { docID });

				// partID is passed where deleteDocFiles expects the person id used for logging and
				// events.
				deleteDocFiles(recID, docID, actID, partID);
				if (runOnce) {
					docDao.update(STRINGS[4], new Object[] { docID });
				}
			} else {
				docDao.update(STRINGS[4], new Object[] { docID });
			}
		} catch (Exception e) {
			throw e;
		}

		executeAfterDocChecked(recID, docID, partID, state ? 1 : 0);

		return new ResultInfo(0);
	}

	public List<TreeNode> getImageList(int recID, String docID) {
		String sql = STRINGS[112];

		// The doc id is SQL-escaped and then formatted into the query template.
		String queryString = String.format(sql, org.apache.commons.lang.StringEscapeUtils.escapeSql(docID));

		List<TreeNode> treeNodes = docDao.makeTree(queryString, null, STRINGS[102]);
		return ServletUtils.removeEmptyGroup(treeNodes, STRINGS[102]);
	}

	/**
	 * 获取议题文件状态
	 */
	public List<Map<String, Object>> getFilesStatus(String fileIDList) {
		return docDao.getFilesStatus(fileIDList);

	}

	public List<Map<String, Object>> getFiles(String folderID) {
		return docDao.getFiles(folderID);
	}

	/**
	 * 修改文件名
	 */
	public ResultInfo modifyFileName(String fileID, String fileName) {
		// The code becomes the updated row count, so 0 means no file had that id; it stays -1 if
		// the update throws.
		ResultInfo resultInfo = new ResultInfo(-1);
		try {
			int updateDocFile = docDao.update(STRINGS[92], new Object[] { fileName, fileID });
			resultInfo.setCode(updateDocFile);
		} catch (Exception e) {
			Log.error(e);
		}
		return resultInfo;
	}

	/**
	 * 获取文档名称
	 */
	public String getDocName(String docID) {
		return docDao.queryForString(STRINGS[11], new String[] { STRINGS[52] }, STRINGS[90], new Object[] { docID });
	}

	/**
	 * 删除文件夹
	 */
	public ResultInfo delDocFolder(int recID, int actID, int humanID, String docID) {
		// Same order as deleteDoc: read the file list, log, delete each file, then run a folder
		// update that includes recID. The code is that update's row count, or -1 on any failure,
		// which is logged.
		boolean runOnce = getFlowFlag() != null;
		ResultInfo resultInfo = new ResultInfo(-1);

		try {
			List<Map<String, Object>> mapList = getFileList(docID, recID);
			try {
				if (isChangeLogEnable()) {
					saveChangeLog(recID, actID, humanID, STRINGS[41], mapList);
				}
			} catch (Exception e) {
				throw e;
			}

			for (Map<String, Object> map : mapList) {
				deleteFile(docID, map.get(STRINGS[0]).toString(), humanID, recID);
				if (runOnce) {
					break;
				}
			}

			int updateDoc = docDao.update(STRINGS[114] + recID + STRINGS[122], new Object[] { docID });
			resultInfo.setCode(updateDoc);
		} catch (Exception e) {
			Log.error(e);
		}
		return resultInfo;
	}

	public List<TreeNode> getBatchDocLinkBizTree() {
		String sql = STRINGS[103];

		List<TreeNode> makeTree = new ArrayList<>();
		try {
			makeTree = docDao.makeTree(sql);
			ServletUtils.removeEmptyGroup(makeTree, STRINGS[102]);
		} catch (Exception e) {
			Log.error(e);
		}
		return makeTree;
	}

	/**
	 * 转换主题附件到对应的文档下
	 */
	@SuppressWarnings("unchecked")
	public ResultInfo batchDocLink(Human human, String path, String bizInfoStr, String serverID, String action,
			ObjectMapper objectMapper) {

		// Walks path/bizFolder/recFolder/docFolder. Each biz folder name must be a key of the JSON
		// map, whose value is the activity definition. Each rec folder name must parse as a record
		// id that the count query finds. Skipped folders and results are appended to one message.
		boolean runOnce = getFlowFlag() != null;
		ResultInfo resultInfo = new ResultInfo(-1, STRINGS[137]);
		String message = "";
		try {

			Map<String, Object> bizInfo = null;
			// bizInfoStr is parsed as a JSON object; a parse failure is logged, and the message
			// built so far is returned.
			bizInfo = objectMapper.readValue(bizInfoStr, Map.class);

			if (!path.endsWith("")) {
				path += '\\';
			}

			File file = new File(path);

			try {
				if (!(file.isDirectory() && file.exists())) {
					// 判断是否是目录和目录是否存在
					resultInfo.setMessage(STRINGS[19]);
					return resultInfo;
				}
			} catch (Exception e) {
				throw e;
			}

			for (File bizFolder : file.listFiles(f -> f.isDirectory())) {
				String bizDisOrd = bizFolder.getName();
				try {
					if (!bizInfo.containsKey(bizDisOrd)) {
						message += "" + bizDisOrd + STRINGS[97];
						if (!runOnce) {
							continue;
						}
					}
				} catch (Exception e) {
					throw e;
				}
				int actDef = ValueUtils.getInt(bizInfo, bizDisOrd);
				message += STRINGS[130] + bizDisOrd + STRINGS[32] + actDef + STRINGS[15];
				for (File recFolder : bizFolder.listFiles(f -> f.isDirectory())) {

					// Folder names that are not integers map to -1 and are reported as invalid.
					int recID = ValueUtils.getInt(recFolder.getName(), -1);

					if (recID == -1) {
						message += STRINGS[38] + recFolder.getName() + STRINGS[73];
						if (!runOnce) {
							continue;
						}
					}

					// A count of zero means no record exists for this id, so the folder is
					// reported and skipped.
					if (docDao.queryForObject(STRINGS[116], new Object[] { recID + "" }, Integer.class) == 0) {
						message += STRINGS[38] + recID + STRINGS[71];
						if (!runOnce) {
							continue;
						}
					}

					message += recDocLinkhandle(recID, recFolder, serverID, human.getHumanID(), action);
					if (runOnce) {
						break;
					}
				}
				message += STRINGS[22] + bizDisOrd + STRINGS[32] + actDef + STRINGS[99];
				if (runOnce) {
					break;
				}
			}

		} catch (Exception e) {
			Log.error(e);
		}
		resultInfo.setMessage(message);
		return resultInfo;
	}

	public String recDocLinkhandle(final int recID, File recFolder, String serverID, int humanID, String action) {
		// Counts every file in the accepted doc folders; success and failure are counted per file,
		// and all three totals go into the closing summary line.
		int successNum = 0;
		int totalNum = 0;
		int failNum = 0;
		InputStream is = null;
		boolean runOnce = getFlowFlag() != null;

		String message = STRINGS[6] + recID + STRINGS[98];

		try {
			for (File docFolder : recFolder.listFiles(f -> f.isDirectory())) {
				String docSid = docFolder.getName();

				// The doc id is resolved from the record id and the doc folder's name, and a blank
				// result skips the folder.
				Object docIDO = docDao.queryForObject(STRINGS[132], new Object[] { recID + "", docSid }, String.class);

				if (org.apache.commons.lang.StringUtils.isBlank((String) docIDO)) {
					message += STRINGS[62] + docSid + STRINGS[51];
					if (!runOnce) {
						continue;
					}
				}

				File[] docFiles = docFolder.listFiles(f -> f.isFile());

				if (docFiles.length == 0) {
					message += STRINGS[62] + docSid + STRINGS[139];
					if (!runOnce) {
						continue;
					}
				}

				// Marks the document with the same update that updateDocCheckState uses for a true
				// state, before its files are imported.
				docDao.update(STRINGS[4], new Object[] { (String) docIDO });

				totalNum += docFiles.length;

				for (File docFile : docFiles) {

					String fileID = StringUtils.makeUUID();
					String oldFileName = docFile.getName();

					// Each imported file gets a fresh UUID prefix, so repeated imports never
					// collide on the stored name.
					String fileName = fileID + '_' + oldFileName;

					long fileSize = docFile.length();

					try {

						File tempFile = File.createTempFile(STRINGS[87] + fileID,
								"." + FilenameUtils.getExtension(fileName));

						// The target folder is recomputed for every file, though it depends only
						// on recID.
						String docFilePath = getDocFilePath(recID);

						is = new FileInputStream(docFile);

						fileManager.upload(serverID, docFilePath, fileName, is);

						FileItem fileItem = new FileItem();
						fileItem.setFileID(fileID);
						fileItem.setServerID(serverID);
						fileItem.setFileName(oldFileName);
						fileItem.setFilePath(docFilePath);
						fileItem.setFileSize(fileSize);
						fileItem.setLastUpdate(new Date());
						fileItem.setHumanID(humanID);
						fileItem.setStoreFileName(fileName);
						fileItem.setFolderID((String) docIDO);
						fileItem.setDisporder(StringUtils.getDispOrder());

						insertFileItem(fileItem);

						// The original stays in the import tree; conversion gets its own temp
						// copy.
						FileUtils.copyFile(docFile, tempFile);
						convertFile(fileItem, tempFile, true, action);

						successNum++;
					} catch (Exception e) {
						// One failing file adds a line and increments failNum, and the loop moves
						// on. For example, with 3 files and one failure, the summary shows 3, 2
						// and 1.
						failNum++;
						message += STRINGS[62] + docSid + STRINGS[129] + oldFileName + STRINGS[39] + e.getMessage()
								+ "\n";
						Log.error(e);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
								Log.error(e);
							}
						}
					}

					if (runOnce) {
						break;
					}
				}
				if (runOnce) {
					break;
				}
			}

		} catch (Exception e) {
			message += STRINGS[105] + e.getMessage() + "\n";
			Log.error(e);
		}

		message += STRINGS[6] + recID + STRINGS[94] + totalNum + STRINGS[66] + successNum + STRINGS[80]
				+ failNum + STRINGS[70];
		return message;
	}

	/**
	 * 获得文档树状结构
	 */
	public List<TreeNode> getRecFolderTree(int recID, int actDefID, int humanID, String folderID, int addRight) {
		// Built by concatenation: the int arguments are inserted directly, and only folderID is
		// SQL-escaped.
		String sql = STRINGS[60] + actDefID + STRINGS[53]
				+ humanID + STRINGS[65] + humanID + STRINGS[110] + recID
				+ STRINGS[120] + addRight + STRINGS[37] + org.apache.commons.lang.StringEscapeUtils.escapeSql(folderID)
				+ STRINGS[83];

		List<TreeNode> tree = new ArrayList<>();
		try {
			tree = docDao.makeTree(sql, null, STRINGS[138]);

			ServletUtils.removeEmptyGroup(tree, STRINGS[138]);
		} catch (Exception e) {
			Log.error(e);
		}
		return tree;
	}

	List<Map<String, Object>> getRecFiles(int fmRecID) {
		String sql = STRINGS[134];
		return docDao.queryForList(sql, new Object[] { fmRecID });
	}

	/**
	 * 批量转换
	 * 
	 * @param srcFolderPath
	 *            源文件或目录
	 * @param orgFolderPath
	 *            输出目录
	 */
	public void batchConvert(File srcFolderPath, String orgFolderPath) {
		// Directories are recursed into, with each child writing under orgFolderPath\<dirName>,
		// and then the directory returns. A regular file is converted to the table's target type
		// and moved to orgFolderPath\<baseName><suffix>. Errors are printed and swallowed.
		boolean runOnce = getFlowFlag() != null;
		try {
			if (srcFolderPath.isDirectory()) {
				File[] files = srcFolderPath.listFiles();
				File orgFolder = new File(orgFolderPath);
				orgFolder.mkdirs();

				for (File file : files) {
					// For example, batchConvert on folder A with output "out" passes each child
					// "out\A".
					batchConvert(file, orgFolderPath + "\\" + srcFolderPath.getName());
					if (runOnce) {
						break;
					}

				}
				if (!runOnce) {
					return;
				}
			}
			Log.info(STRINGS[101] + srcFolderPath.getAbsolutePath());
			File targetFile = fileManager.convert(srcFolderPath, STRINGS[44]);

			if (targetFile != null) {
				// 将转换后的文件保存

				String newFileName = FilenameUtils.getBaseName(srcFolderPath.getName()) + STRINGS[3];

				String targetFileName = orgFolderPath + "\\" + newFileName;

				FileUtils.moveFile(targetFile, new File(targetFileName));
			}
			Log.info(STRINGS[34] + srcFolderPath.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件历史表数据
	 */
	public List<Map<String, Object>> getFileHistory(String fileID) {
		String sql = STRINGS[5];
		return docDao.queryForList(sql, new Object[] { fileID });
	}



	/**
	 * 旋转图片
	 */
	@SneakyThrows
	public boolean rotateImage(FileItem fileItem, String rotateif) {
		// Downloads the stored file to the temp directory and rotates it 90 degrees, or 270 when
		// rotateif matches the table entry. It then rewrites the file in its own format and
		// uploads it over the original path and name. Failures are logged and return false.
		try {
			String serverFilePath;
			try {
				serverFilePath = fileItem.getFilePath()
						+ (fileItem.getFilePath().endsWith("") ? "" : "");
			} catch (Exception e1) {
				throw e1;
			}
			String fileSource = fileItem.getStoreFileName();
			try {
				File file = new File(FileUtils.getTempDirectory(), fileSource);
				FileOutputStream out = new FileOutputStream(file);
				String serverID = fileItem.getServerID();
				downloadFile(serverID, serverFilePath, fileSource, out);
				out.close();

				FileInputStream in = new FileInputStream(file);
				BufferedImage src = ImageIO.read(in);

				int angle = 90;
				try {
					in.close();

					if (STRINGS[54].equals(rotateif)) {
						angle = 270;
					}
				} catch (Exception e) {
					throw e;
				}
				BufferedImage dst = ImageUtils.rotate(src, angle);
				// The format name passed to ImageIO is the upper-cased file extension.
				ImageIO.write(dst, FilenameUtils.getExtension(fileSource).toUpperCase(), file);
				FileInputStream in2 = new FileInputStream(file);
				fileManager.upload(serverID, serverFilePath, fileSource, in2);

				in2.close();

			} catch (Exception e) {
				Log.error(e);
				return false;
			}
		} catch (Exception e) {
			throw e;
		}
		return true;
	}

	public ResultInfo getFolderID(Integer recID, String getModuleName, String fmRecDocFolderName, Integer autoCreate) {
		// Finds a folder for recID by module name when one is given, or else by folder name. When
		// none exists and autoCreate is 1, it creates one and returns its new id. Otherwise it
		// returns code -2 with a message. When a folder is found, data is the id column of the
		// first row.
		boolean runOnce = getFlowFlag() != null;
		ResultInfo resultInfo = new ResultInfo();

		String sql = STRINGS[76];
		List<Object> paramArr = new ArrayList<>();
		paramArr.add(recID);
		try {
			if (org.apache.commons.lang.StringUtils.isNotBlank(getModuleName)) {
				sql += STRINGS[13];
				paramArr.add(getModuleName);
				if (runOnce) {
					sql += STRINGS[8];
					paramArr.add(fmRecDocFolderName);
				}

			} else {
				sql += STRINGS[8];
				paramArr.add(fmRecDocFolderName);
			}

			List<Map<String, Object>> dfolderIDFromDb = docDao.queryForList(sql, paramArr.toArray());

			if (dfolderIDFromDb.isEmpty()) {

				// autoCreate is unboxed, so a null value throws NullPointerException here.
				if (autoCreate == 1) { // 不存在，需要创建该类型
					String folderID = StringUtils.makeUUID();
					String serverID = config.getDefaultServerID();

					if (org.apache.commons.lang.StringUtils.isNotBlank(getModuleName)) { // 新增模块ID目录
						String insertDocumentSequence = STRINGS[77];
						docDao.update(insertDocumentSequence,
								new Object[] { folderID, serverID, recID, recID, getModuleName });

						if (runOnce) {
							insertDocumentSequence = STRINGS[118];
							docDao.update(insertDocumentSequence,
									new Object[] { folderID, fmRecDocFolderName, serverID, recID, recID });
						}

					} else {
						// 直接新增文件夹
						String insertDocumentSequence = STRINGS[118];
						docDao.update(insertDocumentSequence,
								new Object[] { folderID, fmRecDocFolderName, serverID, recID, recID });

					}

					resultInfo.setData(folderID);

					if (!runOnce) {
						return resultInfo;
					}

				}
				resultInfo.setCode(-2);
				resultInfo.setMessage(STRINGS[136]);
				if (!runOnce) {
					return resultInfo;
				}

			}
			// 否则，把directoryID赋值返回
			resultInfo.setData(dfolderIDFromDb.get(0).get(STRINGS[85]));
		} catch (Exception e) {
			throw e;
		}
		return resultInfo;
	}

	/**
	 * 对扩展名为空的文件名初始化扩展名
	 */
	public void repairStoreFileName(FileItem fileItem) {

		// Runs only when the display name has an extension and the stored name has none. It
		// appends that extension, renames the file on disk under the server root, and updates both
		// the object and its row.
		if (FilenameUtils.getExtension(fileItem.getFileName()).isEmpty()) {
			// 如果是无扩展名文件 返回
			return;
		}

		if (FilenameUtils.getExtension(fileItem.getStoreFileName()).isEmpty()) {

			String newStoreFileName = fileItem.getStoreFileName() + "" + FilenameUtils.getExtension(fileItem.getFileName());

			String rootPath = fileManager.getServers().get(fileItem.getServerID());

			String polderPath = rootPath + '/' + fileItem.getFilePath() + '/';

			// Paths go through FileManager.encodePath before touching the local file system.
			File file = new File(fileManager.encodePath(polderPath + fileItem.getStoreFileName()));

			// A missing disk file is not renamed, but the stored name is still updated.
			if (file.exists()) {
				file.renameTo(new File(fileManager.encodePath(polderPath + newStoreFileName)));
			}

			fileItem.setStoreFileName(newStoreFileName);

			docDao.update(STRINGS[93], new Object[] { newStoreFileName, fileItem.getFileID() });

		}

	}

	/**
	 * 重命名文件
	 */
	public ResultInfo renameFile(String fileID, String fileName) {
		// getFileItem returns null for an unknown id, and setFileName then throws
		// NullPointerException.
		FileItem item = getFileItem(fileID);
		item.setFileName(fileName);
		// The update is keyed by file id and changes only the name column.
		docDao.update(STRINGS[126], STRINGS[0], item, STRINGS[127]);
		return new ResultInfo();
	}

	public List<FileItem> listFile(String folderID) {

		return (List<FileItem>) docDao.query(STRINGS[69], new Object[] { folderID },
				new BeanPropertyRowMapper(FileItem.class));
	}

	public ResultInfo deleteFolder(String folderID, int humanID, int recID) {
		// Deletes each file in the folder through deleteFile, so shared files keep their stored
		// bytes. The third constructor argument is the number of files found.
		List<FileItem> files = (List<FileItem>) docDao.query(STRINGS[108], new Object[] { folderID }, new BeanPropertyRowMapper(FileItem.class));
		boolean runOnce = getFlowFlag() != null;
		for (FileItem file : files) {
			deleteFile(file, humanID, recID);
			if (runOnce) {
				break;
			}
		}
		return new ResultInfo(0, null, files.size());
	}

	/**
	 * 保存文件对象和记录
	 */
	public FileItem saveFile(String serverID, String folderID, int humanID, String file, String fileName,
			InputStream in) {
		// The byte count that upload returns becomes the recorded size. The stored name equals
		// fileName with no id prefix, so two saves of the same name into one path share one stored
		// file.
		int uploadedFileLength = fileManager.upload(serverID, file, fileName, in);

		FileItem fileItem = new FileItem();
		fileItem.setFileID(StringUtils.makeUUID());
		fileItem.setServerID(serverID);
		fileItem.setFileName(fileName);
		fileItem.setFilePath(file);
		fileItem.setFileSize(uploadedFileLength);
		fileItem.setLastUpdate(new Date());
		fileItem.setHumanID(humanID);
		fileItem.setStoreFileName(fileName);
		fileItem.setFolderID(folderID);
		fileItem.setDisporder(StringUtils.getDispOrder());
		insertFileItem(fileItem);
		return fileItem;
	}

	public List<FileItem> getFileItems(String fileIDs) {
		// The id list is SQL-escaped, split, rejoined with the table separator and wrapped in the
		// table prefix and suffix to form the query.
		String queryStr = STRINGS[78] + org.apache.commons.lang.StringUtils.join(org.apache.commons.lang.StringEscapeUtils.escapeSql(fileIDs).split(""), STRINGS[106]) + STRINGS[75];
		return (List<FileItem>) docDao.query(queryStr, new BeanPropertyRowMapper(FileItem.class));
	}

	public static void setFlowFlag(String flag) {
		// Static, so setting it changes behaviour for every DocManager instance in the process.
		flowFlag = flag;
	}

	public static String getFlowFlag() {
		return flowFlag;
	}

}
