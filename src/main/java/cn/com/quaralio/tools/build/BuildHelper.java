/*
 * Drives project builds by reading plugin definitions from a file under the project base, then
 * running Ant and Gradle as child processes with commands assembled from the string table e_s,
 * which the static initializer fills once at class load. main and createPackage are the entry
 * points: main builds each listed plugin separately, while createPackage goes through build, which
 * builds each requested plugin, gathers the packages into one directory and runs a final Ant
 * target over it. Every child process gets a BuildOutputThread that streams its output while the
 * caller blocks in waitFor. compile and jar are standalone helpers.
 */
package cn.com.quaralio.tools.build;

import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;

public class BuildHelper {

	/**
	 * Holds every literal this class uses; callers index it directly, so the order the initializer
	 * produces must not change.
	 */
	static private final String e_s[];

	static {
		String[] decoded = new String[54];
		int idx = 0;

		// 字符串分两段加密存放，每段内各字符串之间以长度字符分隔
		String en_str = "";
		int en_len = en_str.length();
		// The first segment of each part has a fixed length (12 here, 8 in the second part); after
		// that, the character right after each segment gives the next segment's length.
		int seg_size = 12;
		int key = 26;
		int pos = -1;
		boolean second_part = false;
		int[] mask = { 2, 103, 35, 47, 119, 18, 104 };

		while (true) {
			pos++;
			char[] chars = en_str.substring(pos, pos + seg_size).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Each character is XORed with key ^ mask[i % 7], so the seven-entry mask repeats
				// every seven characters and only the key differs between parts.
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			decoded[idx++] = new String(chars).intern();

			// Moves onto the segment's length character; the pos++ at the loop head then steps
			// over it to the next segment's start.
			pos += seg_size;
			if (pos < en_len) {
				seg_size = en_str.charAt(pos);
				continue;
			}
			// When the first part runs out, the loop switches to the second part's text, first
			// length and key; when the second part runs out it stops.
			if (second_part) {
				break;
			}

			second_part = true;
			en_str = "";
			en_len = en_str.length();
			seg_size = 8;
			key = 70;
			pos = -1;
		}

		e_s = decoded;
	}

	/**
	 * 获取插件列表
	 * 
	 * @param a_project_base
	 * @return
	 */
	public static List<String[]> getPluginList(String a_project_base) {
		List<String[]> plist = new ArrayList<String[]>();

		try {
			String file_content = FileUtils.readFileToString(new File(a_project_base + e_s[44]), e_s[24]);
			file_content = file_content.replaceAll(e_s[33], "");
			// Reads the file with the table's charset and removes every match of e_s[33]. It then
			// collects one {name, plugin reference, type} triple per match; COMMENTS makes the
			// pattern ignore its own whitespace.
			Pattern p = Pattern.compile(e_s[9], Pattern.UNICODE_CASE | Pattern.COMMENTS | Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(file_content);
			while (m.find()) {
				String buildName = m.group(1);
				String androidPluginRef = m.group(2);
				String buildType = m.group(3);
				plist.add(new String[] { buildName, androidPluginRef, buildType });
			}

		} catch (Exception ex) {
			// A failure is only printed, so the caller gets whatever triples were collected before
			// it, possibly none.
			ex.printStackTrace();
		}

		return plist;
	}

	/**
	 * 主函数
	 * 
	 * @param a_args
	 * @throws Exception
	 */
	public static void main(final String[] a_args) throws Exception {
		// Both arguments are optional; the first replaces the default project base, the second the
		// default build type.
		String project_base = e_s[50];
		if (a_args.length > 0) {
			project_base = a_args[0];
		}
		String buildType = e_s[45];
		if (a_args.length > 1) {
			buildType = a_args[1];
		}

		List<String[]> plist = getPluginList(project_base);
		// The date-formatted value is passed as the package version and the time stamp as the
		// build number. The plugin named e_s[18] is skipped, and each other plugin gets its own
		// buildPlugin call with no output buffer.
		String build_sn = new SimpleDateFormat(e_s[32]).format(new Date());
		String time_stamp = StringUtils.getTimeStamp();
		for (String[] plugin : plist) {
			if (!plugin[0].equals(e_s[18])) {
				buildPlugin(project_base, buildType, plugin[0], build_sn, false, time_stamp, null);
			}
		}

	}

	/**
	 * 创建安装包
	 * 
	 * @param a_project_base
	 *            工程目录
	 * @param a_build_web
	 *            web项目之工程
	 * @param a_plugins
	 *            插件
	 * @param a_build_sn
	 *            生成号
	 * @return
	 */
	public static String createPackage(String a_project_base, String a_build_web, String a_plugins, String a_build_sn) {
		try {
			// A system property named by e_s[6], when set, overrides the project base given by the
			// caller.
			a_project_base = System.getProperty(e_s[6], a_project_base);

			java.lang.Runtime.getRuntime().exec(e_s[1] + a_project_base);
			String buildType = e_s[35];
			String time_stamp = StringUtils.getTimeStamp();

			// The same time stamp is the package version here and part of the expected package
			// name, so the file checked below is the one this build produced.
			build(a_project_base, buildType, a_plugins, time_stamp, false, a_build_sn, null);

			String apkName = e_s[52] + time_stamp + "" + buildType + e_s[21];

			File fl = new File(a_project_base + e_s[23] + apkName);
			if (fl.exists()) {
				File apkdir = new File(a_build_web, e_s[4]);
				// The file is moved into a subdirectory of the web project, created if absent. A
				// missing file is logged and null returned, as happens for any IOException.
				FileUtils.moveFileToDirectory(fl, apkdir, true);
				return apkName;
			} else {
				Log.error(e_s[15] + apkName);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 将class文件打包成JAR包
	 * 
	 * @param a_classes_path
	 * @param a_ClassFiles
	 * @param a_jarFile
	 */
	public static void jar(String a_classes_path, Collection<File> a_ClassFiles, File a_jarFile) {
		try {
			FileOutputStream os = new FileOutputStream(a_jarFile);

			JarOutputStream jos = new JarOutputStream(os);
			for (File item : a_ClassFiles) {
				// Entry names are the absolute path with every occurrence of a_classes_path
				// removed and e_s[43] matches stripped.
				String jarPath = item.getAbsolutePath().replace(a_classes_path, "").replaceAll(e_s[43], "");
				jos.putNextEntry(new ZipEntry(jarPath));
				byte[] byteArr = FileUtils.readFileToByteArray(item);
				jos.write(byteArr);
				jos.closeEntry();
			}

			// Streams are closed only after every entry is written; an IOException skips the
			// closes and is only printed.
			jos.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 编译Java源文件
	 * 
	 * @param a_project_base
	 * @param a_JavaFiles
	 */
	public static void compile(String a_project_base, Set<String> a_JavaFiles) {
		try {
			String classes_path = a_project_base + e_s[34];
			JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
			StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
			fileManager.setLocation(StandardLocation.CLASS_OUTPUT, Arrays.asList(new File[] { new File(classes_path) }));

			List<File> classpath = new ArrayList<File>();

			// The classpath is every file with extension e_s[41] found recursively under two
			// project subdirectories, plus the output directory so that classes compiled earlier
			// resolve.
			classpath.addAll(FileUtils.listFiles(new File(a_project_base, e_s[42]), new String[] { e_s[41] }, true));
			classpath.addAll(FileUtils.listFiles(new File(a_project_base, e_s[2]), new String[] { e_s[41] }, true));
			classpath.add(new File(classes_path));
			fileManager.setLocation(StandardLocation.CLASS_PATH, classpath);

			List<File> sourceFileList = new ArrayList<File>();
			for (String file_name : a_JavaFiles) {
				File srcFile = new File(a_project_base, file_name);
				sourceFileList.add(srcFile);
			}

			Iterable<? extends JavaFileObject> sourceFiles = fileManager.getJavaFileObjectsFromFiles(sourceFileList);

			CompilationTask compilerTask = compiler.getTask(null, fileManager, null, null, null, sourceFiles);
			// Source names are taken relative to the project base; the boolean result of call() is
			// not returned.
			compilerTask.call();
			fileManager.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建整个项目 不仅仅包含所有插件的构建
	 * 
	 * @param a_project_base
	 *            项目路径
	 * @param a_build_type
	 *            构建类型
	 * @param a_build_plugins
	 *            要构建的插件
	 * @param a_package_version
	 *            生成包的版本号
	 * @param a_lite_build
	 * @param a_build_sn
	 * @param a_output_buffer_msg
	 * @return
	 * @throws IOException
	 */
	public synchronized static int build(String a_project_base, String a_build_type, String a_build_plugins,
			String a_package_version, boolean a_lite_build, String a_build_sn, final StringBuffer a_output_buffer_msg)
			throws IOException {
		// Because the method is synchronized on the class, builds run one at a time. The output
		// directory, named from package version and build type, is wiped and recreated first.
		File bdir = new File(a_project_base + e_s[12] + a_package_version + "" + a_build_type);
		if (bdir.exists()) {
			FileUtils.deleteQuietly(bdir);
		}
		bdir.mkdirs();

		// split("") yields one string per character, so each character is a plugin index: "123"
		// builds plugins "1", "2" and "3" in that order.
		for (String pIdx : a_build_plugins.split("")) {
			buildPlugin(a_project_base, a_build_type, pIdx, a_package_version, a_lite_build, a_build_sn,
					a_output_buffer_msg);

			// The package each plugin build leaves is moved into the output directory; a missing
			// one is reported on the console and the loop continues.
			File apkfl = new File(a_project_base + e_s[39] + pIdx + "" + a_package_version + e_s[21]);
			if (apkfl.exists()) {
				FileUtils.moveFileToDirectory(apkfl, bdir, true);
			} else {
				System.out.println(apkfl.getAbsolutePath() + e_s[38]);
			}
		}

		String outputDir = bdir.getAbsolutePath();
		String build_target = e_s[5];
		List<String> param_list = new ArrayList<String>();
		param_list.add(e_s[27] + bdir.getName());
		// The final Ant target receives the output directory's name as a property, and its exit
		// status becomes the method's result; per-plugin statuses are not checked.
		int build_status = callAnt(a_project_base, build_target, param_list, a_build_sn, a_output_buffer_msg);

		// After Ant finishes, the output directory and a second path under the project base are
		// removed, whatever the status.
		FileUtils.deleteQuietly(new File(outputDir));
		FileUtils.deleteQuietly(new File(a_project_base + e_s[53]));

		return build_status;
	}

	/**
	 * 调用GRADLE进行构建
	 * 
	 * @param a_project_base
	 *            项目路径
	 * @param a_plugin_id
	 *            插件ID
	 * @param a_build_sn
	 *            构建号
	 * @param a_output_buffer_msg
	 *            输出信息等
	 * @return
	 */
	public static int callGradle(String a_project_base, String a_plugin_id, String a_build_sn,
			final StringBuffer a_output_buffer_msg) {
		Process p = null;
		try {
			ProcessBuilder pbuilder = new ProcessBuilder();
			List<String> command = new ArrayList<String>();
			command.add(a_project_base + e_s[46]);
			// A null plugin id selects the argument e_s[3]; otherwise the id is appended to
			// e_s[31].
			if (a_plugin_id == null) {
				command.add(e_s[3]);
			} else {
				command.add(e_s[31] + a_plugin_id);
			}

			pbuilder.directory(new File(a_project_base));
			Map<String, String> envs = pbuilder.environment();
			// The child gets an environment variable named by e_s[36], set to the empty string.
			envs.put(e_s[36], "");
			pbuilder.command(command);

			p = pbuilder.start();

			// Standard error is not merged here, so the output thread sees only standard output.
			// The method returns the exit code, or -1 if starting or waiting throws.
			BuildOutputThread build_output_t = new BuildOutputThread(p, a_build_sn, a_output_buffer_msg);
			build_output_t.start();

			return p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * 调用ANT并等待其运行结束
	 * 
	 * @param a_project_base
	 *            项目路径
	 * @param a_build_target
	 *            构建目标
	 * @param a_build_property_list
	 *            构建参数列表
	 * @param a_build_sn
	 *            构建号
	 * @param a_output_buffer_msg
	 *            输出信息等
	 * @return
	 */
	public static int callAnt(String a_project_base, String a_build_target, List<String> a_build_property_list,
			String a_build_sn, final StringBuffer a_output_buffer_msg) {
		Process p = null;
		try {

			// The Ant home comes from the environment variable, else from a system property with
			// e_s[29] removed. If both are absent it stays null and is concatenated below as the
			// text "null".
			String ANT_HOME = System.getenv(e_s[11]);
			if (ANT_HOME == null) {
				ANT_HOME = System.getProperty(e_s[13]);
				if (ANT_HOME != null) {
					ANT_HOME = ANT_HOME.replace(e_s[29], "");
				}
			}

			System.out.println(e_s[16] + ANT_HOME);

			// The jar base joins the project base and the Ant home. The table supplies the fixed
			// arguments that follow, then come the project path plus e_s[10], the target and any
			// extra properties.
			String ant_jar_base = a_project_base + e_s[51] + ANT_HOME + e_s[20];

			ProcessBuilder pbuilder = new ProcessBuilder();
			List<String> command = new ArrayList<String>();
			command.add(e_s[48]);
			command.add(e_s[22]);
			command.add(e_s[7]);
			command.add(e_s[47]);
			command.add(ant_jar_base);
			command.add(e_s[17]);
			command.add(e_s[19]);
			command.add(a_project_base + e_s[10]);
			command.add(e_s[49]);
			command.add(a_build_target);
			if (a_build_property_list != null) {
				command.addAll(a_build_property_list);
			}

			pbuilder.command(command);
			// Merging standard error into standard output lets the one output thread forward both,
			// and reading while waiting keeps the child from blocking on a full pipe.
			pbuilder.redirectErrorStream(true);

			p = pbuilder.start();

			BuildOutputThread build_output_t = new BuildOutputThread(p, a_build_sn, a_output_buffer_msg);
			build_output_t.start();

			// Returns the exit code, or -1 if any earlier step throws.
			int exitValue = p.waitFor();
			p.destroy();

			return exitValue;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * 构建某个插件项目
	 * 
	 * @param a_project_base
	 *            项目目录
	 * @param a_build_type
	 *            构建类型
	 * @param a_plugin_idx
	 *            插件名字索引
	 * @param a_package_version
	 *            版本号
	 * @param a_is_light_build
	 *            是否是轻量级打包
	 * @param a_build_sn
	 *            构建号
	 * @param a_output_buffer_msg
	 *            输出信息等
	 */
	public static void buildPlugin(String a_project_base, String a_build_type, String a_plugin_idx,
			String a_package_version, final boolean a_is_light_build, String a_build_sn,
			final StringBuffer a_output_buffer_msg) {
		String build_target = null;
		List<String> param_list = new ArrayList<String>();
		// Plugin e_s[18] gets a target built from the build type, with e_s[37] added for a light
		// build, and the version passed under two property names. Other plugins share target
		// e_s[14] and a property chosen by whether the build type equals e_s[35]. Both branches
		// discard the Ant exit status.
		if (a_plugin_idx.equals(e_s[18])) {
			build_target = e_s[40] + a_build_type + (a_is_light_build ? e_s[37] : "");
			param_list.add(e_s[30] + a_plugin_idx);
			param_list.add(e_s[0] + a_package_version);
			param_list.add(e_s[8] + a_package_version);
			callAnt(a_project_base, build_target, param_list, a_build_sn, a_output_buffer_msg);
		} else {
			build_target = e_s[14];
			param_list.add(e_s[30] + a_plugin_idx);
			param_list.add(e_s[0] + a_package_version);
			param_list.add(e_s[25] + (a_build_type.equals(e_s[35]) ? e_s[26] : e_s[28]));
			callAnt(a_project_base, build_target, param_list, a_build_sn, a_output_buffer_msg);
		}
	}
}
