/*
 * Serves a setup endpoint that reads a properties file under the web application's real path on
 * every request, then acts on the action parameter. It either returns the stored URL and encrypt
 * setting as JSON, writes submitted values back to the file, or opens a test connection through
 * DecryptingDataSource with the stored URL and driver class. The three branches are checked in
 * order and share the dbUrl local, so a save that falls through to the test connects to the URL
 * just submitted. AuthFilter.getFlag() decides whether a branch returns after replying or goes on
 * to the next check.
 */
package cn.com.quaralio.web;

import cn.com.quaralio.common.DecryptingDataSource;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.util.ServletUtils;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetupServlet extends HttpServlet {
	/**
	 * Filled once by the static initializer; every parameter name, property key, action value and
	 * reply text used below is looked up here by index.
	 */
	private static final String[] strings;
	// Decodes the string table: each entry is length-prefixed and XOR-encoded.
	static {
		String[] __strings = new String[13];
		int index = 0;
		String __string = "";
		int __length = __string
		        .length();
		int __interval = 24;
		char __keyi = 53;
		// Each pass copies __interval characters after the current position into one entry; the
		// character after that chunk sets the next chunk's length, and the loop stops once the
		// position reaches the end.
		for (int __index = -1;;) {
			__index++;
			char[] __chars = __string.substring(__index,
			        __index + __interval).toCharArray();
			int __j = 0;
			do {
				int __i = __keyi;
				// The mask for each character is __keyi XORed with one of seven constants chosen
				// by position modulo 7, so the pattern repeats every seven characters.
				switch (__j % 7) {
				case 0:
					__i = __i ^ 6;
					break;
				case 1:
					__i = __i ^ 76;
					break;
				case 2:
					__i = __i ^ 101;
					break;
				case 3:
					__i = __i ^ 23;
					break;
				case 4:
					__i = __i ^ 51;
					break;
				case 5:
					__i = __i ^ 54;
					break;
				default:
					__i = __i ^ 71;
					break;
				}
				__chars[__j] ^= __i;
			} while (++__j < __chars.length);
			__strings[index++] = new String(__chars).intern();
			__index += __interval;
			if (__length <= __index)
				break;
			__interval = __string.charAt(__index);
		}
		// The second segment keeps filling __strings from where index stopped, with its own
		// starting length and key.
		__string = "";
		__length = __string
		        .length();
		__interval = 3;
		__keyi = 121;
		for (int __index = -1;;) {
			__index++;
			char[] __chars0 = __string.substring(__index,
			        __index + __interval).toCharArray();
			int __j0 = 0;
			do {
				int __i0 = __keyi;
				switch (__j0 % 7) {
				case 0:
					__i0 = __i0 ^ 6;
					break;
				case 1:
					__i0 = __i0 ^ 76;
					break;
				case 2:
					__i0 = __i0 ^ 101;
					break;
				case 3:
					__i0 = __i0 ^ 23;
					break;
				case 4:
					__i0 = __i0 ^ 51;
					break;
				case 5:
					__i0 = __i0 ^ 54;
					break;
				default:
					__i0 = __i0 ^ 71;
					break;
				}
				__chars0[__j0] ^= __i0;
			} while (++__j0 < __chars0.length);
			__strings[index++] = new String(__chars0).intern();
			__index += __interval;
			if (__length <= __index)
				break;
			__interval = __string.charAt(__index);
		}
		strings = __strings;
	}

	@Override
	protected void doPost(HttpServletRequest request,
	        HttpServletResponse response) throws ServletException, IOException {
		// When false, each matching branch returns right after writing its reply; when true,
		// control continues to the later action checks.
		boolean b = AuthFilter.getFlag();
		String action = (request.getParameter(strings[6]));
		Properties props = new Properties();
		// The file is read fresh on each request, so a save is seen by the next call; a missing or
		// unreadable file throws IOException out of doPost before any reply is written.
		String cpath = request.getSession().getServletContext()
		        .getRealPath(strings[0]);
		try (FileReader reader = new FileReader(cpath)) {
			props.load(reader);
		}
		String dbUrl = (props.getProperty(strings[3]));
		String driverClass = (props.getProperty(strings[8]));
		String dbEncrypt = (props.getProperty(strings[12]));
		// If action matches none of the three values, the method ends without writing a response
		// body.
		if (strings[5].equals(action)) {
			Map<Object, Object> jm = new HashMap<Object, Object>();
			jm.put(strings[11], dbUrl);
			jm.put(strings[10], dbEncrypt);
			ServletUtils.writeJsonToResponse(response, jm);
			if (!b)
				return;
		}
		if (strings[1].equals(action)) {
			// A missing parameter leaves dbUrl null, and Properties.setProperty then throws
			// NullPointerException before the file is rewritten.
			dbUrl = request.getParameter(strings[11]);
			// True whenever the parameter is present, whatever its value (an empty string or
			// "false" still gives true); it is stored as the text "true" or "false".
			boolean bDbEncrypt = request.getParameter(strings[10]) != null;
			props.setProperty(strings[3], dbUrl);
			props.setProperty(strings[12], bDbEncrypt + "");
			// store rewrites the whole file from props, so keys loaded earlier and untouched here
			// are kept, but the file's own comments and ordering are not.
			try (FileWriter writer = new FileWriter(cpath)) {
				props.store(writer, null);
			}
			ServletUtils.writeJsonToResponse(response, new ResultInfo(
			        0, strings[7]));
			if (!b)
				return;
		}
		if (strings[9].equals(action)) {
			try {
				// The driver class always comes from the file, never from the request;
				// afterPropertiesSet runs after both setters and before getConnection, and success
				// is reported once a connection is returned.
				DecryptingDataSource source = new DecryptingDataSource();
				source.setUrl(dbUrl);
				source.setDriverClassName(driverClass);
				source.afterPropertiesSet();
				source.getConnection();
				ServletUtils.writeJsonToResponse(response, new ResultInfo(
				        0, strings[4]));
				return;
			} catch (Exception e) {
				e.printStackTrace();
				ServletUtils.writeJsonToResponse(response,
				        new ResultInfo(-1, strings[2] + e.getMessage()));
				return;
			}
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException {
		// The save action is refused for GET with 405, so rewriting the file needs a POST; every
		// other action, or none, goes to doPost.
		if (strings[1].equals(request.getParameter(strings[6]))) {
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		doPost(request, response);
	}
}
