/*
 * Feeds a list of row maps to a JDBC batch. The batch size is the list length, and each index
 * binds that row's value for one fixed key to parameter 1 as a string. The key is built once at
 * class load from a literal.
 */
package cn.com.quaralio.etl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

	class EtlManager$3 implements BatchPreparedStatementSetter {
		final List val$rows;

		final EtlManager this$0;

		EtlManager$3(EtlManager manager, List list) {
			this$0 = manager;
			val$rows = list;
		}

		public void setValues(PreparedStatement ps, int i)
			throws SQLException
		{
			Map row = (Map)val$rows.get(i);
			// The cast throws ClassCastException if the value is not a String, and a missing key
			// passes null.
			ps.setString(1, (String)row.get(column));
		}

		public int getBatchSize()
		{
			// A list with zero rows gives an empty batch.
			return val$rows.size();
		}

		private static final String column;

		// decodes the column name, each char XOR-ed with a fixed key
		static 
		{
			char ac[] = "".toCharArray();
			int i = 0;
			do
			{
				int k;
				switch(i % 7)
				{
				case 0:
					k = 90;
					break;

				case 1:
					k = 119;
					break;

				case 2:
					k = 34;
					break;

				case 3:
					k = 15;
					break;

				case 4:
					k = 36;
					break;

				case 5:
					k = 104;
					break;

				default:
					k = 83;
					break;
				}
				// Each char is combined with 17 and with a key that cycles every seven positions.
				ac[i] = (char)(ac[i] ^ (17 ^ k));
				i++;
			} while(i < ac.length);

			column = (new String(ac)).intern();
		}
	}
