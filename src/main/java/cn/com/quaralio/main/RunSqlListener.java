/*
 * Runs an SQL script, taken from the listener's attributes, for each event and passes one column
 * of the script's output back to the event. onEvent adjusts the script's ending and expands
 * expressions against the event. It then runs the script through the injected SqlUtils and copies
 * a value from the last returned row into the event result. The static initializer fills the
 * strings array with the attribute and column keys before any onEvent call.
 */
package cn.com.quaralio.main;

import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.SqlUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;

@Description(value = "")
public class RunSqlListener extends ConfigurableListener {
	@Autowired
	protected SqlUtils sqlUtils;
	@Override
	public boolean onEvent(EventObject event) {
		// The script attribute must be present, because trim() is called on it directly.
		String sql = getAttributes().get(strings[0]).trim();
		if (!sql.endsWith(""))
			sql += "";
		// The case-insensitive suffix check runs on the trimmed text, so trailing whitespace
		// cannot hide the suffix.
		if (StringUtils.endsWithIgnoreCase(sql, strings[1]))
			sql += strings[2];
		// Expansion runs after the suffix step, so the appended text is evaluated against the
		// event as well.
		sql = ExpressionUtils.eval(sql, event);
		String async = getAttributes().get(strings[3]);
		List<Map<String, Object>> result = sqlUtils.runEtlScript(sql, null);
		int size = result.size();
		// Only the last row counts: with three rows, index 2 is read. An empty result or a null
		// column value leaves the event result unchanged.
		if(size>0) {
			Object obj =result.get(size-1).get(strings[4]);
			if(obj!=null) {
				event.setResult(obj);
			}
		}
		return "".equals(async);
	}
	private static final String[] strings;
	// decodes the obfuscated string table: two length-prefixed blobs, each chunk xor-ed with a key and a 7-step mask
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		int key = 14;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 11;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// pos now sits on the next chunk's length prefix. Once it passes the end, the second
			// blob is loaded with its own key, and the loop stops after that blob.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\f';
			pos = -1;
			key = 79;
			lastPart = true;
		}
		strings = decoded;
	}
}
