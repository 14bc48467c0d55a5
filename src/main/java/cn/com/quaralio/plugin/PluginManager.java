/*
 * Drives plugin lifecycle on top of PluginDao and the shared Config. Installation unzips a package
 * into the application base path, registers the plugin from its file name, and reports any restart
 * script found. A batch package is first unzipped to a temp directory, and each zip inside it is
 * installed the same way. Uninstall deletes the registry row, optionally the plugin folder, and
 * the entry in Config's plugin map. reloadParams copies stored parameters into Config's
 * properties, and restartService runs a script on a timer thread.
 */
package cn.com.quaralio.plugin;

import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 插件的安装、卸载、启用、停用和参数加载
 */
@Service
public class PluginManager {
	@Autowired
	private PluginDao pluginDao;

	@Autowired
	private Config config;

	public List<TreeNode> getPluginList(int status) {
		return pluginDao.getPluginList(status);
	}

	public Map<String, Object> getPlugin(String pluginID) {
		return pluginDao.getPlugin(pluginID);
	}

	public ResultInfo enable(String pluginID) {
		// setStatus returns the changed row count, so an unknown ID gives -1 and any match gives
		// 0.
		return new ResultInfo(pluginDao.setStatus(pluginID, 1) > 0 ? 0 : -1);
	}

	public ResultInfo disable(String pluginID) {
		return new ResultInfo(pluginDao.setStatus(pluginID, 0) > 0 ? 0 : -1);
	}

	/**
	 * 重新加载插件参数至系统配置，返回加载的参数个数
	 */
	public int reloadParams(String pluginID) {
		List<Map<String, Object>> params = pluginDao.getParams(pluginID);
		for (Map<String, Object> param : params) {
			// Parameters overwrite any existing property of the same name. The casts assume both
			// columns come back as String.
			config.getProperties().put((String) param.get("paramName"), (String) param.get("paramValue"));
		}
		// The count is the number of parameter rows read, including ones that replaced an existing
		// property.
		return params.size();
	}

	/**
	 * 卸载插件：删除登记信息（reserveData为true时保留参数）及插件目录（keepFiles为true时保留）
	 */
	public ResultInfo uninstall(String pluginID, boolean reserveData, boolean keepFiles) {
		// An unregistered ID returns -1 before anything is deleted.
		if (pluginDao.getPlugin(pluginID) == null) {
			return new ResultInfo(-1);
		}
		pluginDao.deletePlugin(pluginID, reserveData);
		if (!keepFiles) {
			// The plugin folder is expected to be basePath/pluginID. deleteQuietly ignores a
			// missing folder or a failed delete.
			FileUtils.deleteQuietly(new File(config.getBasePath(), pluginID));
		}
		config.getPlugins().remove(pluginID);
		return new ResultInfo(0);
	}

	/**
	 * 安装插件包：解压至应用目录并登记；批量包中的每个插件包逐个安装。
	 * 包中带有重启脚本时，结果的data为该脚本的路径
	 */
	public ResultInfo allInOne(String packagePath, boolean isBatch) throws IOException {
		File basePath = new File(config.getBasePath());
		ResultInfo result = new ResultInfo(0);
		if (isBatch) {
			// The temp folder is named after the batch file, so bundle.zip unpacks to tmp/bundle.
			File batchDir = new File(FileUtils.getTempDirectory(), FilenameUtils.getBaseName(packagePath));
			unzip(new File(packagePath), batchDir);
			// Only .zip files directly in that folder are installed, since subfolders are not
			// searched.
			for (File file : FileUtils.listFiles(batchDir, new String[] { "zip" }, false)) {
				ResultInfo one = allInOne(file.getAbsolutePath(), false);
				// When several packages carry a script, the last one listed wins.
				if (one.getData() != null) {
					result.setData(one.getData());
				}
			}
			FileUtils.deleteQuietly(batchDir);
			return result;
		}
		String name = FilenameUtils.getBaseName(packagePath);
		// Splits at the first underscore: news_1.2.0.zip gives ID news and version 1.2.0,
		// a_b_c.zip gives a and b_c, and news.zip gives news with an empty version.
		String pluginID = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
		String version = name.contains("_") ? name.substring(name.indexOf('_') + 1) : "";
		// The package is extracted into the base path itself, so its entries must already include
		// the plugin folder.
		String script = unzip(new File(packagePath), basePath);
		// Registration happens only after extraction succeeded, because an IOException from unzip
		// skips it.
		pluginDao.savePlugin(pluginID, version);
		Log.info(pluginID + " " + version);
		// data is null when the package has no .bat or .sh entry.
		result.setData(script);
		return result;
	}

	/**
	 * 稍后执行重启脚本
	 */
	public void restartService(String scriptPath) {
		// Each call creates its own Timer and runs the task once after 3000 ms.
		new Timer().schedule(new RestartScriptTask(this, new File(scriptPath)), 3000);
	}

	/**
	 * Extracts every entry of zipFile under targetDir and returns the absolute path of the last
	 * .bat or .sh file written, or null.
	 */
	private String unzip(File zipFile, File targetDir) throws IOException {
		String script = null;
		InputStream in = new FileInputStream(zipFile);
		ZipInputStream zip = new ZipInputStream(in);
		try {
			// Canonical paths resolve .. and links, so the containment check below compares real
			// locations.
			String dirPath = targetDir.getCanonicalPath();
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(targetDir, entry.getName());
				String targetPath = target.getCanonicalPath();
				// An entry such as ../x resolves outside targetDir and aborts extraction. Entries
				// already written stay on disk.
				if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// openOutputStream creates missing parent folders, so file entries work even
					// without preceding directory entries.
					OutputStream out = FileUtils.openOutputStream(target);
					try {
						// ZipInputStream reads only up to the end of the current entry, so this
						// copies exactly one file.
						IOUtils.copy(zip, out);
					} finally {
						out.close();
					}
					if (entry.getName().endsWith(".bat") || entry.getName().endsWith(".sh")) {
						script = target.getAbsolutePath();
					}
				}
			}
		} finally {
			zip.close();
		}
		return script;
	}

	/**
	 * A one-shot timer task that launches the given script as an external process.
	 */
	static class RestartScriptTask extends TimerTask {

		final File bat;
		final PluginManager pluginManager;

		RestartScriptTask(PluginManager pluginManager, File bat) {
			super();
			this.pluginManager = pluginManager;
			this.bat = bat;
		}

		@Override
		public void run() {
			try {
				String cmd = prefix + bat.getAbsolutePath();
				Log.debug(cmd);
				// exec(String) splits the command on whitespace, so a script path containing
				// spaces is passed as separate tokens.
				Runtime.getRuntime().exec(cmd);
			}
			catch(IOException e) {
				// Failures only print a stack trace. The task runs on the timer thread, so no
				// caller sees the error.
				e.printStackTrace();
			}
		}

		// the command prefix is stored obfuscated and decoded at class load
		private static final String prefix = decode("");

		private static String decode(String text) {
			char[] chars = text.toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0:
						key = 4;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 82;
						break;
					case 3:
						key = 40;
						break;
					case 4:
						key = 45;
						break;
					case 5:
						key = 42;
						break;
					default:
						key = 127;
						break;
				}
				chars[i] = (char) (chars[i] ^ (27 ^ key));
			}
			return new String(chars).intern();
		}
	}
}
