/*
 * Spring component that reads and writes files on configured file servers through Apache Commons
 * VFS2. A server ID is mapped to a root path, either from setServers or, when none was set, from
 * Config, and resolve joins that root with a relative path. init must run first, since every file
 * operation goes through the fsManager it creates. Stream methods log IO errors and return -1,
 * null or false instead of throwing. There are also helpers for path shapes, document format
 * conversion and image conversion.
 */
package cn.com.quaralio.common;

import cn.com.quaralio.util.FileUtils;
import cn.com.quaralio.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文件服务器管理
 * <p>各文件服务器以ID配置其根路径（本地目录或commons-vfs2支持的ftp://、sftp://等地址），文件按服务器ID和相对路径存取
 */
@Component
public class FileManager {

	/**
	 * 可转换格式的文件扩展名
	 */
	private static final String[] CONVERTIBLE = { "doc", "docx", "rtf", "xls", "xlsx", "ppt", "pptx", "pdf" };

	/**
	 * Config is optional, and getServers falls back to it only when no server map was set
	 * directly.
	 */
	@Autowired(required = false)
	private Config config;

	/**
	 * 文件服务器，KEY为服务器ID，VALUE为根路径；未设置时使用Config中的配置
	 */
	private Map<String, String> servers;

	private FileSystemManager fsManager;

	@PostConstruct
	public void init() throws FileSystemException {
		// resolve depends on this manager, so any file call made before @PostConstruct runs would
		// find fsManager null.
		fsManager = VFS.getManager();
	}

	public Map<String, String> getServers() {
		return servers != null ? servers : config.getServers();
	}

	public void setServers(Map<String, String> servers) {
		this.servers = servers;
	}

	private FileObject resolve(String serverID, String path) throws FileSystemException {
		// An unknown server ID raises FileSystemException, which the public methods catch and turn
		// into their failure value.
		String root = getServers().get(serverID);
		if (root == null) {
			throw new FileSystemException("unknown file server: " + serverID);
		}
		String name = root.endsWith("/") || root.endsWith("\\") || path.startsWith("/") ? root + path : root + "/" + path;
		return fsManager.resolveFile(name);
	}

	/**
	 * 将路径转换为本地文件路径
	 */
	public String encodePath(String path) {
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return FilenameUtils.separatorsToSystem(path);
	}

	/**
	 * 取得目录名（以/结尾）
	 */
	public String getDirName(String path) {
		// Backslashes are turned into forward slashes first, so "a\\b" becomes "a/b/".
		String dir = FilenameUtils.separatorsToUnix(path);
		return dir.endsWith("/") ? dir : dir + "/";
	}

	/**
	 * 上传文件
	 *
	 * @param serverID 文件服务器ID
	 * @param path     目录
	 * @param fileName 文件名
	 * @param in       文件内容
	 * @return 写入的字节数，失败时为-1
	 */
	public int upload(String serverID, String path, String fileName, InputStream in) {
		// The target name is getDirName(path) plus fileName. The caller's input stream is read to
		// its end but not closed here.
		try (FileObject file = resolve(serverID, getDirName(path) + fileName);
				OutputStream out = file.getContent().getOutputStream()) {
			// IOUtils.copy returns an int, which is -1 for more than Integer.MAX_VALUE bytes, so a
			// very large upload also reports -1.
			return IOUtils.copy(in, out);
		} catch (IOException e) {
			Log.error(serverID + ":" + path + fileName, e);
			return -1;
		}
	}

	/**
	 * 下载文件
	 *
	 * @return 文件内容，由调用者关闭；失败时为null
	 */
	public InputStream download(String serverID, String path) {
		try {
			// Only the content stream is handed back; the caller must close it.
			return resolve(serverID, path).getContent().getInputStream();
		} catch (IOException e) {
			Log.error(serverID + ":" + path, e);
			return null;
		}
	}

	/**
	 * 下载文件到输出流
	 *
	 * @return 读出的字节数，失败时为-1
	 */
	public int download(String serverID, String path, OutputStream out) {
		// Both the file and its input stream are closed by try-with-resources; the caller's output
		// stream is left open.
		try (FileObject file = resolve(serverID, path); InputStream in = file.getContent().getInputStream()) {
			return IOUtils.copy(in, out);
		} catch (IOException e) {
			Log.error(serverID + ":" + path, e);
			return -1;
		}
	}

	/**
	 * 删除文件
	 */
	public boolean delete(String serverID, String path) {
		try (FileObject file = resolve(serverID, path)) {
			return file.delete();
		} catch (IOException e) {
			Log.error(serverID + ":" + path, e);
			return false;
		}
	}

	/**
	 * 文件是否存在
	 */
	public boolean exists(String serverID, String path) {
		try (FileObject file = resolve(serverID, path)) {
			return file.exists();
		} catch (IOException e) {
			Log.error(serverID + ":" + path, e);
			return false;
		}
	}

	/**
	 * 文件是否可转换格式
	 *
	 * @param action    操作（应用代码）
	 * @param extension 文件扩展名
	 */
	public boolean isConvertible(String action, String extension) {
		// The action argument is not used; only the extension decides, matched case-insensitively,
		// and null gives false.
		return extension != null && Arrays.asList(CONVERTIBLE).contains(extension.toLowerCase());
	}

	/**
	 * 转换文件格式，结果文件与源文件在同一目录
	 *
	 * @param srcFile 源文件
	 * @param outType 目标格式（扩展名）
	 * @return 转换后的文件，失败时为null
	 */
	public File convert(File srcFile, String outType) {
		// The output sits beside the source with the extension replaced. For example, /tmp/a.docx
		// with outType "pdf" gives /tmp/a.pdf.
		File dstFile = new File(srcFile.getParentFile(), FilenameUtils.getBaseName(srcFile.getName()) + "." + outType);
		if (FileUtils.convert(srcFile.getAbsolutePath(), dstFile.getAbsolutePath())) {
			return dstFile;
		}
		Log.error(srcFile.getAbsolutePath());
		return null;
	}

	/**
	 * 用ImageMagick的convert命令转换图像格式
	 */
	public void magicConvert(String srcPath, String dstPath) throws IOException, InterruptedException {
		// Runs the external "convert" command with the two paths as separate arguments, so no
		// shell is involved.
		Process process = new ProcessBuilder("convert", srcPath, dstPath).start();
		new ProcessOutputReader(process).start();
		new ProcessErrorReader(process).start();
		// Blocks the caller until the process exits; the exit value is not returned.
		process.waitFor();
	}
}
