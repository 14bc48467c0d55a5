/*
 * Reads the first row of a query result and uses one int column to build a Table description for
 * the name given at construction, with one ForeignKey. It then stores that Table in the enclosing
 * manager's table map under the same name. Column names and the values placed in the Table come
 * from a string table built once at class load. An empty result adds nothing.
 */
package cn.com.quaralio.etl;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

	class EtlManager$2 implements ResultSetExtractor<Object> {
		final String val$name;

		final EtlManager this$0;

		private static final String strings[];
		// decodes the string table: length-prefixed chunks, each XOR-ed with a per-part key
		static{
			String out[] = new String[5];
			int count = 0;
			String in = "";
			int length = in.length();
			int chunkLength = 4;
			int key = 96;
			int pos = -1;
			boolean lastPart = false;
			while(true){
				pos++;
				char chunk[] = in.substring(pos, pos + chunkLength).toCharArray();
				int i = 0;
				do{
					int mask;
					switch(i % 7){
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 55;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 11;
						break;
					default:
						mask = 54;
						break;
					}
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
				lastPart = true;
				in = "";
				length = in.length();
				// The second part starts with a chunk length of 5 and key 15, where the first part
				// used 4 and 96.
				chunkLength = 5;
				key = 15;
				pos = -1;
			}
			strings = out;
		}

		EtlManager$2(EtlManager manager, String s) {
			this$0 = manager;
			val$name = s;
		}

		public Object extractData(ResultSet rs)
			throws SQLException, DataAccessException
		{
			// Only the first row is read; later rows are ignored.
			if(rs.next())
			{
				String n1;
				// A value of 0 picks strings[3] as the primary key with a null key type, and any
				// other value uses strings[0] for both.
				if(rs.getInt(strings[1]) == 0)
					n1 = strings[3];
				else
					n1 = strings[0];
				String n3;
				if(rs.getInt(strings[1]) == 0)
					n3 = null;
				else
					n3 = strings[0];
				Table t = new Table(val$name, n1, n3);
				// The foreign key's field name is the same entry used as the key name in the 0
				// case, and type and expr stay null.
				ForeignKey fk = new ForeignKey(strings[3], strings[2], strings[3], null, null, strings[4]);
				t.addForeignKey(fk);
				// The entry is stored under val$name, the same name given to the Table.
				EtlManager.tablesMapOf(this$0).put(val$name, t);
			}
			// Returns null in every case, since the result is the change to the table map.
			return null;
		}

	}
