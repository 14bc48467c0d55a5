/*
 * Background Swing task that imports an Access database file into the grid's table through
 * EtlManager, then reloads the data of every page object on the form. The EtlManager is shared
 * through XAction's static accessor; when none exists yet, one is built from this explorer's data
 * source and file manager and stored there for later imports.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.Config;
import cn.com.quaralio.etl.EtlManager;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.xform.bean.XGrid;
import cn.com.quaralio.xform.bean.XObject;
import cn.com.quaralio.xform.bean.XPage;
import cn.com.quaralio.xform.swing.Page;
import cn.com.quaralio.xform.swing.ProgressDialog;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingWorker;

/**
 * 此类定义导入mdb文件处理流程：将mdb中的数据导入至表格对应的表，并刷新页面
 */
final class MdbImportWorker extends SwingWorker<Boolean, Void> {

	final Explorer instance;

	final File inputFile;

	final XObject object;

	final XGrid grid;

	MdbImportWorker(Explorer instance, File inputFile, XObject object, XGrid grid) {
		this.instance = instance;
		this.inputFile = inputFile;
		this.object = object;
		this.grid = grid;
	}

	protected Boolean doInBackground() throws Exception {
		EtlManager etlManager = XAction.getEtlManager();
		if (etlManager == null) {
			etlManager = new EtlManager();
			// The new manager gets a fresh MainDao over the explorer's data source and a Config
			// whose default server is Explorer.FILE_SERVER_ID.
			MainDao dao = new MainDao();
			dao.setDataSource(instance.getDao().getDataSource());
			etlManager.setDao(dao);
			etlManager.setFileManager(instance.getFileManager());
			Config config = new Config();
			config.setDefaultServerID(Explorer.FILE_SERVER_ID);
			etlManager.setConfig(config);
			XAction.setEtlManager(etlManager);
		}
		// The table name comes from the grid; the remaining arguments are null, an empty list and
		// 0.
		return etlManager.importMdb(inputFile.getAbsolutePath(), grid.tableName, null, new ArrayList<Object>(), 0);
	}

	protected void done() {
		// Runs on the event thread after the task ends and reloads each XPage with the page's
		// current parameters; the Boolean result is not read here.
		ProgressDialog.stopProgress();
		Page page = object.getPage();
		for (XObject obj : page.getObjects().values()) {
			if (obj instanceof XPage) {
				((XPage) obj).loadData(page.params);
			}
		}
	}
}
