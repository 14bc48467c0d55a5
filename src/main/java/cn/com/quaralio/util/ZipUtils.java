/*
 * Singleton helper that writes a directory into a zip file and takes one named file out of a zip.
 * Zipping walks the directory depth-first through addDir, passing down the canonical path of the
 * output file so the archive is never added to itself when it is written inside the source
 * directory. Both public methods log an IOException and return false instead of throwing.
 */
package cn.com.quaralio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * zip压缩与解压
 */
public class ZipUtils {
	private static final ZipUtils instance = new ZipUtils();

	private ZipUtils() {
	}

	public static ZipUtils getInstance() {
		return instance;
	}

	/**
	 * 压缩目录
	 *
	 * @param dirPath   目录
	 * @param zipPath   zip文件
	 * @param recursive 是否包括子目录
	 * @return 是否成功
	 */
	public boolean zipDir(String dirPath, String zipPath, boolean recursive) {
		File dir = new File(dirPath);
		File zipFile = new File(zipPath);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// The starting prefix is empty, so the directory itself gets no entry and its files
			// sit at the root of the archive.
			addDir(zip, dir, "", recursive, zipFile.getCanonicalFile());
			return true;
		} catch (IOException e) {
			Log.error(zipPath, e);
			return false;
		}
	}

	private void addDir(ZipOutputStream zip, File dir, String prefix, boolean recursive, File zipFile) throws IOException {
		// listFiles gives null when dir is not a readable directory; turning that into an
		// IOException makes zipDir log it and return false.
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Cannot list directory: " + dir.getPath());
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					// Without recursion subdirectories are skipped entirely; with it each one
					// first gets an entry ending in "/", e.g. a/b.txt is stored as "a/" and then
					// "a/b.txt".
					zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
					zip.closeEntry();
					addDir(zip, file, prefix + file.getName() + "/", true, zipFile);
				}
			} else if (!file.getCanonicalFile().equals(zipFile)) {
				// Reached only for files whose canonical path differs from the output zip, so the
				// archive never reads itself while being written.
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					IOUtils.copy(in, zip);
				}
				zip.closeEntry();
			}
		}
	}

	/**
	 * 从zip文件中取出一个文件
	 *
	 * @param zipPath   zip文件
	 * @param entryName 要取出的文件名（可在任意目录下）
	 * @param dest      保存到的文件
	 * @return 是否找到并取出
	 */
	public boolean extractFile(String zipPath, String entryName, File dest) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// The first non-directory entry whose name equals entryName or ends with "/" plus
				// entryName is taken, so "x.xml" matches "x.xml" and "dir/x.xml" but not "ax.xml";
				// dest is overwritten.
				if (!entry.isDirectory() && (name.equals(entryName) || name.endsWith("/" + entryName))) {
					try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
						IOUtils.copy(in, out);
					}
					return true;
				}
			}
		} catch (IOException e) {
			Log.error(zipPath, e);
		}
		// Reached both when no entry matched and when reading failed; the caller cannot tell the
		// two apart.
		return false;
	}
}
