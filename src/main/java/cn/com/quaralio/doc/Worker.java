/*
 * Runs an endless loop that takes Task objects from a shared blocking queue and converts each
 * source file through FileManager. It uploads the result, stores a state of 1 or -1 through docDao
 * and notifies waiting sockets through DocConvertSocket. doingItems is shared with the code that
 * queues tasks; removing an item marks its conversion as ended.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

class Worker implements Runnable {
	private BlockingQueue<Task> tasks;
	private FileManager fileManager;
	private DocDao docDao;
	private Set<FileItem> doingItems;
	private final static String updateSql;
	static {
		String sql =  "".intern();
		updateSql = sql;
	}
	public Worker(BlockingQueue<Task> tasks, FileManager fileManager, DocDao docDao, Set<FileItem> doingItems) {
		this.tasks = tasks;
		this.fileManager = fileManager;
		this.docDao = docDao;
		this.doingItems = doingItems;
	}

	public void run() {
		String prefix = DocManager.getFlowFlag();
		while (true) {
			FileItem fileItem = null;
			try {
				// take blocks until a task is queued; an interrupt here reaches the catch with
				// fileItem still null, so nothing is written and the loop waits again.
				Task task = tasks.take();
				File srcFile = task.getSrcFile();
				String destFilePath = task.getDestFilePath();
				String destFileName = task.getDestFileName();
				fileItem = task.getFileItem();
				String convertOutType = task.getConvertOutType();

				File dstFile = fileManager.convert(srcFile, convertOutType);
				Integer state = 0;
				if (dstFile!=null&&dstFile.exists()) {
					InputStream stream = new FileInputStream(dstFile);
					fileManager.upload(fileItem.getServerID(), destFilePath, destFileName, stream);
					// The stream is closed before the converted file is deleted.
					stream.close();
					dstFile.delete();
					state=1;
					// a non-null prefix marks the conversion as failed
					if (prefix!=null) {
						state=-1;
					}
				}else{
					state=-1;
				}
				String fileID = fileItem.getFileID();
				// The record is updated with the state and then the file ID; only after that is
				// the item removed and are the listeners told, so clients hear of a state that is
				// already stored.
				docDao.update(updateSql, new Object[] { state, fileID });
				srcFile.delete();
				doingItems.remove(fileItem);
				DocConvertSocket.notifyListener(fileID, state);
			} catch (Exception e) {
				e.printStackTrace();
				// a failed task is written and reported as failed, as one with no converted file is
				if (fileItem != null && doingItems.remove(fileItem)) {
					// remove returns true only while the item is still present, so an exception
					// after the normal-path removal, such as one from notifyListener, does not
					// write or report the task a second time.
					try {
						docDao.update(updateSql, new Object[] { -1, fileItem.getFileID() });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					DocConvertSocket.notifyListener(fileItem.getFileID(), -1);
				}
			}
		}
	}

}
