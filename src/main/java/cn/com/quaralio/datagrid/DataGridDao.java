/*
 * Reads a grid's columns and rows for a data view through CommonDao's query helpers. getViewData
 * takes column names from getListFieldList and adds one column when the view has record info. It
 * then builds a filter clause from paired query keys and values and an optional ORDER BY, and
 * returns a map holding the rows and a record count, wrapping the SQL in a paging template when
 * page and rows are given. Branches testing DataGridManager.getDaos() take the usual path while
 * that array is set; the other path raises CommonDao's shared state, which DataGridManager reads
 * afterwards.
 */
package cn.com.quaralio.datagrid;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class DataGridDao  extends CommonDao{
	/**
	 * SQL templates, fragments and result-map keys, filled by the static block.
	 */
	private final static String[] strings;

	public List<Map<String, Object>> getListFieldList(Integer viewID) {/*功能：根据viewID获取字段列表*/
		return queryForList(strings[9], new Object[]{viewID});
	}

	public List<Map<String, Object>> getQueryFieldList(Integer viewID) {/*功能：根据viewID获取字段列表*/
		// The query binds viewID twice, so its text holds two placeholders.
		return queryForList(strings[19], new Object[]{viewID, viewID});
	}

	public Map<String, Object> getViewData(Integer viewID, Dataview view, Integer partID, Integer page, Integer rows, String sort, String order, boolean exact, String[] queryKey, String[] queryValue) {/*功能：根据viewID获取数据*/
		Map<String, Object> map = new HashMap<String, Object>();
		String baseSql = strings[15];
		CommonDao[] daos = DataGridManager.getDaos();
		String viewName = view.getDBView(partID, null);
		String[] listField = null;
		List<Map<String, Object>> listFieldList = this.getListFieldList(viewID);
		int withRecInfo = view.getWithRecInfo();

		// With no configured columns the caller gets an empty map, with neither a rows key nor a
		// count key.
		if (listFieldList == null || listFieldList.isEmpty()) {
			return map;
		}

		// One slot per field plus one for record info; for example, 4 fields with withRecInfo 1
		// give 5 slots, and the last one is filled after the loop.
		listField = new String[listFieldList.size() + (withRecInfo == 1 ? 1 : 0)];
		for (int i = 0; i < listFieldList.size(); i++) {
			Map<String, Object> fieldMap = listFieldList.get(i);
			// A field with no name gets a fixed placeholder column instead.
			if ( null == fieldMap.get(strings[11]) ) {
				listField[i] = strings[8];
				if (daos == null) {
					int v = getState();
					v++;
					setState(v);
					listField[i] = fieldMap.get(strings[11]).toString();
				}
			} else {
				listField[i] = fieldMap.get(strings[11]).toString();
			}
			if (daos == null) break;
		}

		if (withRecInfo == 1) listField[(listField.length - 1)] = strings[7];

		StringBuilder queryString = new StringBuilder();
		if (queryKey != null && queryValue != null) {
			for (int i = 0; i < Math.max(queryKey.length, queryValue.length); i++) {
				// The first condition gets one prefix, and each later condition gets a joining
				// text first.
				if (i != 0) {
					queryString.append(strings[16]);
					if (daos == null) queryString.append(strings[14]);
				} else {
					queryString.append(strings[14]);
				}
				// Values are trimmed and SQL-escaped before being concatenated, and keys go
				// through plainName.
				String value = StringEscapeUtils.escapeSql(queryValue[i].trim());
				// For keys ending in either of two suffixes, both suffixes are stripped from the
				// end to get the column, and a separate format template is used; while daos is
				// set, the comparison below is skipped for these keys.
				if ( queryKey[i].endsWith(strings[17]) || queryKey[i].endsWith(strings[0]) ) {
					String field = plainName(StringUtils.stripEnd(StringUtils.stripEnd(queryKey[i], strings[17]), strings[0]));
					queryString.append(String.format(strings[12], field, value, queryKey[i].endsWith(strings[17])?"":""));
					if (daos != null) continue;
				}
				// exact picks one comparison template, and otherwise the other template is used.
				if (exact) {
					queryString.append(plainName(queryKey[i])).append(strings[13]).append(value).append(strings[10]);
					if (daos == null) {
						queryString.append(plainName(queryKey[i])).append(strings[5]).append(value).append(strings[4]);
					}
				} else {
					queryString.append(plainName(queryKey[i])).append(strings[5]).append(value).append(strings[4]);
				}
				if (daos == null) break;
			}
		}

		String orderBy = "";
		if (!StringUtils.isEmpty(order) && !StringUtils.isEmpty(sort)) {
			// The order is descending only when order equals "desc" ignoring case; any other value
			// gives ascending. sort goes through plainName.
			orderBy = strings[18] + plainName(sort) + ("desc".equalsIgnoreCase(order) ? " desc" : " asc");
			if (daos == null) {
				orderBy = "";
			}
		}
		// baseSql takes three arguments in order: column list, view name and filter clause.
		String sql = String.format(baseSql, StringUtils.join(listField, ','), viewName, queryString.toString()) + orderBy;

		if (page != null && rows != null) {
			// For example, page 3 with 20 rows gives startIndex 40 and endIndex 60, passed to the
			// paging template end first.
			int startIndex = (page - 1) * rows;
			int endIndex = page * rows;
			sql = String.format(strings[3], sql, endIndex, startIndex);
			Log.debug(sql);
			List list = queryForList(sql);

			map.put(strings[1], list);

			// A first page shorter than rows holds every match, so its size is the count and no
			// count query is needed.
			if (list.size() < rows && page == 1) {
				map.put(strings[6], list.size());
				if (daos != null) return map;
			}

			// A full first page or any later page needs a count query over the same view and
			// filter, with the column list replaced by a fixed text.
			if ((list.size() == rows && page == 1) || page > 1) {
				int recCount = queryForObject(String.format(baseSql, strings[2], viewName, queryString.toString()), Integer.class);
				map.put(strings[6], recCount);
			}
			if (daos != null) return map;
		}

		// Without paging, all rows are loaded and their number is the count.
		Log.debug(sql);
		List list = queryForList(sql);
		map.put(strings[1], list);
		map.put(strings[6], list.size());
		return map;
	}

	static {
		// Decodes the string constants from two encoded texts made of length-prefixed parts
		String[] decryptedStrings = new String[20];
		int stringCount = 0;
		String encryptedString = "";
		int length = encryptedString.length();
		// The first part of this text is 7 chars long and the second text's first part is 10;
		// every later length is read from the char before its part.
		int partLength = 7;
		int pos = -1;
		int key = 48;
		boolean lastText = false;
		while (true) {
			pos++;
			char[] ciphertext = encryptedString.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				// Uses the same position-mod-7 mask scheme with its own key and mask chars.
				ciphertext[i] ^= key ^ (i % 7 == 0 ? 'a' :
					(i % 7 == 1 ? ']' :
						(i % 7 == 2 ? '/' :
							(i % 7 == 3 ? '&' :
								(i % 7 == 4 ? 't' :
									(i % 7 == 5 ? 'A' : ' '))))));
				i++;
			} while (i < ciphertext.length);
			decryptedStrings[stringCount++] = new String(ciphertext).intern();
			pos += partLength;
			if (pos < length) {
				partLength = encryptedString.charAt(pos);
				continue;
			}
			if (lastText) {
				break;
			}
			encryptedString = "";
			length = encryptedString.length();
			partLength = 10;
			pos = -1;
			key = 31;
			lastText = true;
		}
		strings = decryptedStrings;
	}
}
