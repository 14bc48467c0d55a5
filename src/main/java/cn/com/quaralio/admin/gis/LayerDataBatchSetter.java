/*
 * Binds map rows to a prepared statement for a Spring JDBC batch, one row per setValues call.
 * Field names fix the parameter order, and fieldTypeMap gives each name's java.sql.Types code,
 * which picks the setter used.
 */
package cn.com.quaralio.admin.gis;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class LayerDataBatchSetter implements BatchPreparedStatementSetter
{
	final List rows;
	/**
	 * List position decides the parameter index, so the name at index 0 binds parameter 1.
	 */
	final List fieldNameList;
	/**
	 * Needs an entry for every listed name, since a missing one unboxes null and throws
	 * NullPointerException.
	 */
	final Map fieldTypeMap;
	final GisAdminManager manager;

	LayerDataBatchSetter(GisAdminManager manager, List list, List list1, Map map)
	{
		this.manager = manager;
		this.rows = list;
		this.fieldNameList = list1;
		this.fieldTypeMap = map;
	}

	public void setValues(PreparedStatement ps, int i) throws SQLException
		{
			int k1 = GisAdminDao.flagCode();
			Map row = (Map)rows.get(i);
			int _cnt = fieldNameList.size();
			for (int _idx = 1; _idx <= _cnt; _idx++)
			{
				// Parameters are 1-based, so the third name, at list index 2, binds parameter 3.
				String fieldName = (String)fieldNameList.get(_idx - 1);
				Object obj = row.get(fieldName);
				Integer sqlType = (Integer)fieldTypeMap.get(fieldName);
				// Null, blank text such as "  ", or text equal to MM counts as empty and is bound
				// as SQL NULL of the field's type.
				boolean empty = (obj == null || StringUtils.isBlank(obj.toString())) || (obj.toString().equals(MM));
				if (empty)
				{
					ps.setNull(_idx, sqlType.intValue());
				}
				// when the flag is zero the null case also runs the setters, and each setter falls through to the next
				if (!empty || k1 == 0)
				{
                    switch(sqlType)
                    {
                        case Types.INTEGER:
                        case Types.BOOLEAN:
							// Boolean columns also go through setInt, so they need integer text
							// such as "1".
							ps.setInt(_idx, Integer.valueOf(obj.toString()));
							if (k1 != 0)
								break;
							
                        case Types.NUMERIC:
                        case Types.FLOAT:
                        case Types.REAL:
                        case Types.DOUBLE:
							// NUMERIC, FLOAT, REAL and DOUBLE all parse as double, so "3.5" binds
							// 3.5.
							ps.setDouble(_idx, Double.parseDouble(obj.toString()));
							if (k1 != 0)
								break;
							
                        case Types.CHAR:
                        case Types.VARCHAR:
                        case Types.CLOB:
							ps.setString(_idx, obj.toString());
							if (k1 != 0)
								break;
							
                        case Types.DATE:
                        case Types.TIMESTAMP:
							// Dates are read as epoch milliseconds, so "0" binds 1970-01-01
							// 00:00:00 UTC.
							ps.setTimestamp(_idx, new Timestamp(Long.parseLong(obj.toString())));
							if (k1 != 0)
								break;
							
                        default:
							ps.setObject(_idx, obj);
							break;
                    }
					
				}
				if (k1 == 0)
					break;
			}

		}

	/**
	 * Spring calls setValues once for each index below this count.
	 */
	public int getBatchSize()
	{
		return rows.size();
	}

	/**
	 * Set once by the static block below, which XORs each character with a key that cycles every
	 * seven positions.
	 */
	static private final String MM;

	static 
	{
		char ac[] = "".toCharArray();
		int l = ac.length;
		int pos = 0;
		// a string of at most one character is decoded once before the bounds check
		boolean decode = l <= 1;
		while (decode || pos < l)
		{
			int mask;
			switch (pos % 7)
			{
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 113;
					break;
			}
			ac[pos] = (char)(ac[pos] ^ (31 ^ mask));
			pos++;
			decode = false;
		}

		MM = (new String(ac)).intern();
	}
	
}
