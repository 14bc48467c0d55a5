/*
 * Provides static helpers for servlet code. They read the logged-on Human from the session and
 * read configuration from the Spring Config bean. They collect request parameters and handle HTTP
 * caching headers. They write JSON, text, single files and zip archives to the response. They also
 * prune grid and tree data, merge ResultInfo lists and relay a request to the other cluster
 * servers. Methods that need configuration look up the Config bean through the request on every
 * call. Response writers log I/O errors instead of throwing.
 */
package cn.com.quaralio.util;

import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Servlet请求与响应的工具方法
 */
public class ServletUtils {

	/**
	 * 会话中保存登录人（Human）的属性名
	 */
	public static final String LOGON_HUMAN = "logonHuman";

	/**
	 * 系统参数中集群内其它服务器地址（以逗号分隔）的参数名
	 */
	public static final String CLUSTER_SERVERS = "clusterServers";

	/**
	 * findWebApplicationContext locates the Spring context from the request, and Config is fetched
	 * from it on each call, with no caching.
	 */
	private static Config getConfig(HttpServletRequest request) {
		WebApplicationContext context = RequestContextUtils.findWebApplicationContext(request);
		return context.getBean(Config.class);
	}

	/**
	 * 取得登录人
	 *
	 * @return 未登录时为null
	 */
	public static Human getLogonHuman(HttpServletRequest request) {
		// getSession(false) keeps a check for login from creating a session for anonymous
		// visitors.
		HttpSession session = request.getSession(false);
		return session == null ? null : (Human) session.getAttribute(LOGON_HUMAN);
	}

	/**
	 * 取得登录人ID
	 *
	 * @return 未登录时为-1
	 */
	public static int getLogonHumanID(HttpServletRequest request) {
		Human human = getLogonHuman(request);
		// -1 stands for not logged on, here and in getLogonHumanInfo.
		return human == null ? -1 : human.getHumanID();
	}

	/**
	 * 取得登录人信息，KEY为人员ID，VALUE为人员姓名
	 */
	public static KeyValue getLogonHumanInfo(HttpServletRequest request) {
		Human human = getLogonHuman(request);
		if (human == null) {
			// An anonymous caller gets the key "-1" with an empty name, never null.
			return new KeyValue(String.valueOf(-1), "");
		}
		return new KeyValue(String.valueOf(human.getHumanID()), human.getHumanName());
	}

	/**
	 * 取得应用程序（功能模块）配置
	 */
	public static Application getApplication(HttpServletRequest request, String appCode) {
		return getConfig(request).getApplication(appCode);
	}

	/**
	 * 取得系统参数
	 */
	public static String getSysProperty(HttpServletRequest request, String name) {
		return getConfig(request).getProperties().get(name);
	}

	/**
	 * 取得应用程序的访问地址，如http://host:port/context
	 */
	public static String getBaseURL(HttpServletRequest request) {
		StringBuilder url = new StringBuilder();
		url.append(request.getScheme()).append("://").append(request.getServerName());
		int port = request.getServerPort();
		if (port != 80 && port != 443) {
			url.append(':').append(port);
		}
		return url.append(request.getContextPath()).toString();
	}

	/**
	 * 取得请求参数
	 *
	 * @param request   请求
	 * @param multiple  为true时多值参数以数组保存，否则只取第一个值
	 * @return Map，KEY为参数名
	 */
	public static Map<String, Object> getParameters(HttpServletRequest request, boolean multiple) {
		Map<String, Object> params = new HashMap<String, Object>();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// With multiple=true, ?a=1&a=2 stores String[]{"1","2"}, but a single value is still
			// stored as a String. With multiple=false, only "1" is kept.
			String[] values = request.getParameterValues(name);
			if (multiple && values.length > 1) {
				params.put(name, values);
			} else {
				params.put(name, values[0]);
			}
		}
		return params;
	}

	/**
	 * 是否移动终端发出的请求
	 */
	public static boolean isMobileRequest(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		// A case-insensitive match on common mobile keywords anywhere in the User-Agent; a missing
		// header means not mobile.
		return agent != null && agent.matches("(?i).*(mobile|android|iphone|ipad|ipod|windows phone).*");
	}

	/**
	 * 检查浏览器缓存，未变更时返回304
	 *
	 * @param adddays      缓存天数
	 * @param modifiedTime 内容的最后修改时间
	 * @return false表示内容未变更（已返回304），true表示需输出内容
	 */
	public static boolean checkHeaderCache(long adddays, long modifiedTime, HttpServletRequest request,
			HttpServletResponse response) {
		long since = request.getDateHeader("If-Modified-Since");
		// HTTP dates carry whole seconds, so milliseconds are dropped before comparing: 1234567 ms
		// becomes 1234000, which can equal the header value.
		long modified = modifiedTime / 1000 * 1000;
		// getDateHeader returns -1 when the header is absent, so the first request always falls
		// through and gets the cache headers.
		if (since > 0 && modified <= since) {
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return false;
		}
		// max-age is in seconds: 7 days gives 604800, and Expires is now plus that many seconds.
		long maxAge = adddays * 24 * 60 * 60;
		response.setDateHeader("Last-Modified", modified);
		response.setDateHeader("Expires", System.currentTimeMillis() + maxAge * 1000);
		response.setHeader("Cache-Control", "max-age=" + maxAge);
		return true;
	}

	/**
	 * 按扩展名取得内容类型
	 */
	public static String getContentType(String extension) {
		// Uses the JDK file-name map through a dummy name; unknown extensions fall back to
		// application/octet-stream.
		String type = URLConnection.guessContentTypeFromName("file." + extension);
		return type == null ? "application/octet-stream" : type;
	}

	/**
	 * 编码下载文件名
	 */
	public static String encodeFileName(String fileName) {
		try {
			// URLEncoder is made for form encoding and turns spaces into "+", which filename*
			// would show literally, so they become %20.
			return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this fallback does not run in
			// practice.
			return fileName;
		}
	}

	/**
	 * 以JSON格式输出对象
	 */
	public static void writeJsonToResponse(HttpServletResponse response, Object object) {
		response.setContentType("application/json;charset=UTF-8");
		writeString(response, StringUtils.serializeToJson(object));
	}

	/**
	 * 输出字符串
	 */
	public static void writeStringToResponse(HttpServletResponse response, String content) {
		response.setContentType("text/plain;charset=UTF-8");
		writeString(response, content);
	}

	private static void writeString(HttpServletResponse response, String content) {
		try {
			// The encoding must be set before getWriter is first called, or the writer keeps the
			// earlier encoding. A null content writes an empty body.
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(content == null ? "" : content);
			response.getWriter().flush();
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/**
	 * 输出文件（下载）
	 */
	public static void writeFileToResponse(HttpServletResponse response, String filePath) {
		File file = new File(filePath);
		// A missing, non-regular or unreadable file gets status 404 with no body.
		if (!file.isFile() || !file.canRead()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String extension = org.apache.commons.io.FilenameUtils.getExtension(file.getName());
		response.setContentType(getContentType(extension.toLowerCase()));
		response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + encodeFileName(file.getName()));
		response.setContentLength((int) file.length());
		// Try-with-resources closes the file. The response stream is flushed and left open for the
		// container.
		try (InputStream in = new FileInputStream(file)) {
			OutputStream out = response.getOutputStream();
			IOUtils.copy(in, out);
			out.flush();
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/**
	 * 将多个文件压缩为zip输出（下载）
	 *
	 * @param files 文件路径列表
	 */
	public static void writeFilesToResponse(HttpServletResponse response, List files) {
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", "attachment;filename=files.zip");
		try {
			// finish writes the zip directory without closing the response stream, so the zip
			// stream is not closed here.
			ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
			Set<String> entryNames = new HashSet<String>();
			for (Object path : files) {
				File file = new File(path.toString());
				String entryName = file.getName();
				// Name clashes get numbered prefixes: the second a.txt becomes 1_a.txt and a third
				// becomes 2_a.txt, because each candidate is retried until the set accepts it.
				for (int i = 1; !entryNames.add(entryName); i++) {
					entryName = i + "_" + file.getName();
				}
				zip.putNextEntry(new ZipEntry(entryName));
				// A file that cannot be read stops the whole archive at that point. The error is
				// logged, and the client receives a truncated zip.
				try (InputStream in = new FileInputStream(file)) {
					IOUtils.copy(in, zip);
				}
				zip.closeEntry();
			}
			zip.finish();
			zip.flush();
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/**
	 * 生成表格控件使用的数据，total为行数，rows为各行数据
	 */
	public static Map<String, Object> makeGrid(List<Map<String, Object>> rows) {
		Map<String, Object> grid = new HashMap<String, Object>();
		// total is simply the row count, because the rows are not paged here.
		grid.put("total", rows.size());
		grid.put("rows", rows);
		return grid;
	}

	/**
	 * 合并多个操作结果：全部成功时code为0，否则为第一个失败的code；信息依次连接
	 */
	public static ResultInfo mergeResultInfo(List results) {
		ResultInfo merged = new ResultInfo(0);
		StringBuilder message = new StringBuilder();
		for (Object o : results) {
			ResultInfo info = (ResultInfo) o;
			// The first non-zero code wins, and null codes are skipped: codes 0, 2, 3 merge to 2.
			if (info.getCode() != null && info.getCode() != 0 && merged.getCode() == 0) {
				merged.setCode(info.getCode());
			}
			// Empty and null messages are skipped; the rest are joined with newlines.
			if (info.getMessage() != null && !info.getMessage().isEmpty()) {
				if (message.length() > 0) {
					message.append('\n');
				}
				message.append(info.getMessage());
			}
		}
		merged.setMessage(message.toString());
		return merged;
	}

	/**
	 * 删除没有子节点的分组节点
	 *
	 * @param nodes     树节点列表
	 * @param groupType 分组节点的图标类型
	 * @return 删除后的节点列表
	 */
	public static List<TreeNode> removeEmptyGroup(List<TreeNode> nodes, String groupType) {
		Iterator<TreeNode> it = nodes.iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			// Children are pruned before the node is tested, so a group whose only child was an
			// empty group is removed too. The lists must be modifiable.
			if (node.getChildren() != null && !node.getChildren().isEmpty()) {
				removeEmptyGroup(node.getChildren(), groupType);
			}
			if (groupType != null && groupType.equals(node.getIconCls())
					&& (node.getChildren() == null || node.getChildren().isEmpty())) {
				it.remove();
			}
		}
		return nodes;
	}

	/**
	 * 删除表格数据中没有成员行的分组行
	 *
	 * @param rows        表格数据
	 * @param groupField  分组行的分组ID字段（成员行为空）
	 * @param parentField 成员行所属分组ID的字段
	 */
	public static void removeEmptyGridGroup(List<Map<String, Object>> rows, String groupField, String parentField) {
		// The first pass collects every group ID referenced by a member row. IDs are compared as
		// strings, so Integer 5 matches "5".
		Set<String> usedGroups = new HashSet<String>();
		for (Map<String, Object> row : rows) {
			Object parent = row.get(parentField);
			if (parent != null) {
				usedGroups.add(parent.toString());
			}
		}
		Iterator<Map<String, Object>> it = rows.iterator();
		while (it.hasNext()) {
			Object group = it.next().get(groupField);
			// Only rows with a group ID and no members are dropped; member rows have a null group
			// field and are kept.
			if (group != null && !usedGroups.contains(group.toString())) {
				it.remove();
			}
		}
	}

	/**
	 * 通知集群中的其它服务器执行同一请求（如刷新缓存）
	 *
	 * @param request 请求
	 * @param url     相对于应用上下文的地址
	 */
	public static void syncCluster(HttpServletRequest request, String url) {
		String servers = getSysProperty(request, CLUSTER_SERVERS);
		if (servers == null || servers.trim().isEmpty()) {
			return;
		}
		// Servers are called one after another; a failure is logged and the remaining servers are
		// still tried.
		for (String server : servers.split(",")) {
			try {
				HttpUtils.getString(server.trim() + url);
			} catch (Exception e) {
				Log.error(server, e);
			}
		}
	}
}
