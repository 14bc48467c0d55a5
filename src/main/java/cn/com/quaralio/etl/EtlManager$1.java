/*
 * Binds one row's values into a prepared statement. Parameter 1 gets a text value from the row
 * map. Parameter 2 gets the full contents of a file, downloaded through the enclosing manager's
 * file manager using a base path and a relative path built from two more row entries. The keys
 * into the row come from a table of strings built once when the class loads.
 */
package cn.com.quaralio.etl;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.core.PreparedStatementSetter;

	class EtlManager$1 implements PreparedStatementSetter {

		final Map val$row;

		final EtlManager this$0;
		private static final String strings[];
		// decodes the string table: length-prefixed chunks, each XOR-ed with a per-part key
		static{
			String out[] = new String[4];
			int count = 0;
			String in = "";
			int length = in.length();
			int chunkLength = 6;
			int key = 70;
			int pos = -1;
			boolean lastPart = false;
			while(true){
				// The first pass moves pos from -1 to 0 and reads chunk [0, 6). Then pos becomes
				// 6, the char at 6 gives the next chunk's length, and the next pass starts at 7.
				pos++;
				char chunk[] = in.substring(pos, pos + chunkLength).toCharArray();
				int i = 0;
				do{
					int mask;
					switch(i % 7){
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 115;
						break;
					}
					// Each char is combined with the part's key and with a mask picked by its
					// place in the chunk, cycling every seven chars.
					chunk[i] = (char)(chunk[i] ^ (key ^ mask));
					i++;
				} while(i < chunk.length);
				out[count++] = new String(chunk).intern();
				pos += chunkLength;
				if(pos < length){
					chunkLength = in.charAt(pos);
					continue;
				}
				if(lastPart)
					break;
				// Once the first input is used up, the loop runs once more on a second input with
				// its own first length and key, and the lastPart flag ends it after that.
				lastPart = true;
				in = "";
				length = in.length();
				chunkLength = 8;
				key = 97;
				pos = -1;
			}
			strings = out;
		}

		EtlManager$1(EtlManager manager, Map map) {
			this$0 = manager;
			val$row = map;
		}

		public void setValues(PreparedStatement ps)
			throws SQLException
		{
			// Calling toString on a missing value throws NullPointerException, so the row must
			// hold this key.
			ps.setString(1, val$row.get(strings[0]).toString());
			// Concatenating with "" turns a missing entry into the text "null" instead of
			// throwing.
			String path = val$row.get(strings[2]) + "" + val$row.get(strings[3]);
			String fsbasePath = val$row.get(strings[1]).toString();
			InputStream is = EtlManager.fileManagerOf(this$0).download(fsbasePath, path);
			try
			{
				// The whole file is read into memory before binding; on IOException the trace is
				// printed and parameter 2 is left unbound.
				ps.setBytes(2, IOUtils.toByteArray(is));
				is.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

	}
