/*
 * Background Swing task that exports the selected grid row, with the rows of related pages and
 * their attachments, into a new Access database file in the temp directory, then offers to save
 * it. doInBackground reads the row's ID, expands the grid's page list with page groups replaced by
 * their pages, copies each page table's matching rows once per table, collects file IDs from the
 * pages' file fields, and copies the attachment rows and file contents. done runs on the event
 * thread, stops the progress dialog, rethrows any background failure through get and copies the
 * temp file to the chosen place. SQL, property keys and messages come from the STRINGS table.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.util.StringUtils;
import cn.com.quaralio.xform.bean.XDataset;
import cn.com.quaralio.xform.bean.XGrid;
import cn.com.quaralio.xform.bean.XObject;
import cn.com.quaralio.xform.swing.ProgressDialog;
import cn.com.quaralio.xform.swing.TableModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
* 此类定义导出某条数据处理流程
* 
* 
*/
final class MdbExportWorker extends SwingWorker<Void, Void> {

	/**
	 * Set in doInBackground and read in done, which runs after it; it names both the temp file and
	 * the proposed file in the save dialog.
	 */
	private String newFileName;

	final Explorer instance;

	final JTable table;

	final int index;

	final XObject grid;

	/**
	 * Holds the SQL text, property keys and messages of this class, each referred to only by its
	 * index.
	 */
	private static final String[] STRINGS;

	// 解码字符串表
	static {
		String[] decoded = new String[20];
		// The count returned by the first call is the index where the second call starts writing.
		int count = decodeStrings("", 16, 29, decoded, 0);
		decodeStrings("", 38, 11, decoded, count);
		STRINGS = decoded;
	}

	/**
	 * Data is read in segments: the first has the given length and each later segment's length is
	 * the char just before it. Each char is XORed with key ^ mask(i), with i restarting at 0 per
	 * segment, and each result is interned.
	 */
	private static int decodeStrings(String data, int length, int key,
			String[] target, int count) {
		int start = 0;
		while (true) {
			char[] chars = data.substring(start, start + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			}
			target[count++] = new String(chars).intern();
			start += length;
			if (start >= data.length()) {
				return count;
			}
			// 下一段的长度
			length = data.charAt(start);
			start++;
		}
	}

	private static int mask(int index) {
		// Seven values cycled by index % 7.
		switch (index % 7) {
		case 0:
			return 42;
		case 1:
			return 36;
		case 2:
			return 50;
		case 3:
			return 66;
		case 4:
			return 107;
		case 5:
			return 3;
		default:
			return 17;
		}
	}

	MdbExportWorker(JTable table, int index, XObject grid,
			Explorer instance) {
		this.table = table;
		this.index = index;
		this.grid = grid;
		this.instance = instance;
	}

	@SuppressWarnings("unchecked")
	protected Void doInBackground() throws Exception {
		// index is a row in the model, which must be the project's TableModel.
		TableModel model = (TableModel)  table.getModel();
		Map rowData = model.getRowData(index);
		XDataset dataset = ((XGrid) grid)
				.getXDataset();
		// The ID column name from the data set is upper-cased before lookup, so rowData is
		// expected to use upper-case keys.
		String idColumn = dataset.getProperty(STRINGS[13]).toUpperCase();
		Object idValue = rowData.get(idColumn);
		// 查看是否有关联栏目
		List<String> pageIds = new ArrayList<String>();
		String pageIdPath = grid.getProperty(STRINGS[17]);
		// A mutable list is needed because the loop below appends to it while it runs.
		pageIds.addAll(Arrays.asList(pageIdPath.split("")));
		ExplorerDao dao = instance.getDao();
		String keyField = grid.getProperty(STRINGS[11]);
		String[] keyFields = keyField.split("");
		String fileKey = null;
		// 用于作为文件名
		for (String key : keyFields) {
			// The first key field with a non-null value in the row supplies the file name; when
			// none has one, the ID column name is used.
			Object pageValue = rowData.get(key);
			if (pageValue != null) {
				fileKey = String.valueOf(pageValue);
				break;
			}
		}
		if (fileKey == null) {
			fileKey = String.valueOf(idColumn);
		}
		newFileName = fileKey + StringUtils.getTimeStamp()
				+ STRINGS[1];
		File mdbFile = new File(FileUtils.getTempDirectory(),
				newFileName);
		// The target database is created at the temp file's absolute path and closed at the end of
		// doInBackground.
		DataSource targetDS = SqlUtils.createMdbDataSource(mdbFile
				.getAbsolutePath());
		DataSource sourceDS = dao.getDataSource();
		List<String> fileIds = new ArrayList<String>();
		Map pageDefine;
		Set<String> tableSet = new HashSet<String>();
		// An index loop is used because group expansion appends to pageIds during the loop;
		// appended IDs are handled in later passes.
		for (int i = 0; i < pageIds.size(); i++) {
			String pageId = pageIds.get(i);
			pageDefine = instance.getPageGroup(pageId);
			if (pageDefine != null) {
				// 栏目组展开为其下的栏目
				List relPages = (List) pageDefine
						.get(STRINGS[9]);
				pageIds.addAll(relPages);
				continue;
			}
			pageDefine = instance.getPage(pageId);
			if (pageDefine != null) {
				List<String> tables = instance
						.getPageTables(pageId);
				List<String> fields = instance.getPageFileFields(pageId);
				for (String tableName : tables) {
					boolean added = tableSet.contains(tableName);
					// A table is queried again only when it is new or the page has file fields;
					// rows are saved to the target on the first visit only, later visits just
					// collect file IDs.
					if (!added || !fields.isEmpty()) {
						tableSet.add(tableName);
						String selectSql = STRINGS[19]
								+ tableName + STRINGS[0];
						List<Map<String, Object>> datalist = dao
								.queryForList(selectSql, idValue);
						if (!added) {
							SqlUtils.saveList(datalist, tableName, null,
									sourceDS, targetDS, true, null);
						}
						for (String field : fields) {
							// Each file field is split into table and column; only fields for the
							// current table are used, and every non-null value in that column
							// becomes a file ID, which must be a String.
							String[] splits = field.split(STRINGS[5]);
							if (splits[0].equalsIgnoreCase(tableName)) {
								for (Map row : datalist) {
									Object fileid = row.get(splits[1]);
									if (fileid != null) {
										fileIds.add((String) fileid);
									}
								}
							}
						}
					}
				}
			}
		}

		// 导出附件表
		if (!fileIds.isEmpty()) {
			// The file IDs are joined into text that goes straight into the SQL instead of being
			// bound as parameters.
			String fileIdList = ""
					+ org.apache.commons.lang.StringUtils.join(fileIds, "")
							.replace("", STRINGS[10]) + "";
			String selectSql = STRINGS[18] + fileIdList + "";
			List<Map<String, Object>> datalist = dao
					.queryForList(selectSql);
			SqlUtils.saveList(datalist, STRINGS[12], null, sourceDS,
					targetDS, true, null);

			// 导出下载的文件
			JdbcTemplate template = new JdbcTemplate(targetDS);
			// The file table is created in the target only when it does not exist yet.
			if (!SqlUtils.isTableExist(STRINGS[4], targetDS)) {
				template.execute(STRINGS[14]);
			}
			final FileManager fileManager = instance
					.getFileManager();
			for (Map row : datalist) {
				// One insert per attachment row; MdbFileRowSetter binds the ID and the downloaded
				// content.
				template.update(STRINGS[8],
						new MdbFileRowSetter(this, row, fileManager));
			}
		}

		// Extra rows are copied only when the ID column equals a particular name from the table.
		if (STRINGS[2].equals(idColumn)) {
			List<Map<String, Object>> datalist = dao.queryForList(STRINGS[3],
					idValue);
			SqlUtils.saveList(datalist, STRINGS[15], null,
					sourceDS, targetDS, true, null);
		}
		SqlUtils.closeDataSource(targetDS);
		return null;
	}

	protected void done() {
		try {
			// Stopped first so the dialog closes even when get throws.
			ProgressDialog.stopProgress();
			get();
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(STRINGS[7]);
			chooser.setSelectedFile(new File(newFileName));
			int type = chooser.showSaveDialog(null);
			// On cancel the temp file stays in place; on approval it is copied, deleted and a
			// message is shown.
			if (type == JFileChooser.APPROVE_OPTION) {
				File targetFile = chooser.getSelectedFile();
				File sourceFile = new File(FileUtils.getTempDirectory(),
						newFileName);
				FileUtils.copyFile(sourceFile, targetFile);
				FileUtils.deleteQuietly(sourceFile);
				instance.info(STRINGS[6]);
			}
		} catch (IOException | InterruptedException | ExecutionException e1) {
			// Background exceptions arrive here wrapped in ExecutionException and are only logged.
			Log.error(STRINGS[16], e1);
		}
	}
}
