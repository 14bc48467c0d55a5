/*
 * Binds one attachment row for the insert that MdbExportWorker issues: parameter 1 is a row value
 * as text, parameter 2 is the file content fetched through FileManager.download, or a BINARY null
 * when no stream comes back. Row keys and the log message come from the STRINGS table, built
 * segment by segment as in MdbExportWorker but with its own mask values.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.core.PreparedStatementSetter;

class MdbFileRowSetter implements PreparedStatementSetter {

	final FileManager fileManager;

	final Map row;

	final MdbExportWorker owner;

	private static final String[] STRINGS;

	// 解码字符串表
	static {
		String[] decoded = new String[5];
		int count = decodeStrings("", 4, 60, decoded, 0);
		decodeStrings("", 13, 122, decoded, count);
		STRINGS = decoded;
	}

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
		switch (index % 7) {
		case 0:
			return 56;
		case 1:
			return 72;
		case 2:
			return 101;
		case 3:
			return 88;
		case 4:
			return 26;
		case 5:
			return 77;
		default:
			return 124;
		}
	}

	MdbFileRowSetter(MdbExportWorker owner, Map row, FileManager fileManager) {
		this.owner = owner;
		this.row = row;
		this.fileManager = fileManager;
	}

	public void setValues(PreparedStatement ps) throws SQLException {
		// The row must hold this key with a non-null value, or toString throws.
		ps.setString(1, row.get(STRINGS[2]).toString());
		// The download name joins two row values; a missing value appears as the text "null".
		String name = (row.get(STRINGS[4]) + "")
				+ row.get(STRINGS[3]);
		InputStream stream = fileManager.download(row.get(STRINGS[1])
				.toString(), name);
		try {
			if (stream != null) {
				// The whole file is read into memory and bound as bytes.
				ps.setBytes(2, IOUtils.toByteArray(stream));
				stream.close();
				return;
			}
			ps.setNull(2, Types.BINARY);
		} catch (IOException e) {
			// An IOException while reading is logged and not rethrown.
			Log.error(STRINGS[0], e);
		}
	}
}
