package cn.com.quaralio.doc;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DocDao extends CommonDao {

	/**
	 * 获取记录关联的文档
	 * 
	 * @param bizID
	 * @param recID
	 * @param actDefID
	 * @param partID
	 * @param groupUUID
	 * @return
	 */
	public List<Map<String, Object>> getRecDoc(int bizID, int recID, int actDefID, int partID, String groupUUID) {
		StringBuilder sql = new StringBuilder();
		sql.append(sqlCollection[7]).append(recID).append(sqlCollection[50]);
		// 分组标识与记录ID相同时使用另一段条件
		sql.append(groupUUID.equals(recID + "") ? sqlCollection[29] : sqlCollection[43]);
		sql.append(sqlCollection[41]);
		return queryForList(sql.toString(), new Object[] { actDefID, partID, partID, recID + "", groupUUID });
	}

	/**
	 * 获取rec传入的文件列表
	 * 
	 * @param folderID
	 * @return
	 */
	public List<Map<String, Object>> getFiles(String folderID) {
		return queryForList(sqlCollection[37], new Object[] { folderID });
	}

	/**
	 * 获取文件状态
	 * 
	 * @param files
	 * @return
	 */
	public List<Map<String, Object>> getFilesStatus(String files) {
		StringBuilder sql = new StringBuilder();
		sql.append(sqlCollection[9]).append(files.replaceAll("", sqlCollection[11])).append(sqlCollection[18]);
		return queryForList(sql.toString());
	}

	/**
	 * 获取当前recID时，服务器存储的文件列表信息
	 * 
	 * @param docID
	 * @param recID
	 * @return
	 */
	public List<Map<String, Object>> getFileList(String docID, Integer recID) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			if (recID != null) {
				result = queryForList(sqlCollection[0], new Object[] { recID + "", docID });
			} else {
				result = queryForList(sqlCollection[20], new Object[] { docID });
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return result;
	}

	/**
	 * 获取文档权限（编辑、查看）
	 * 
	 * @param recID
	 * @param actID
	 * @param partid
	 * @param listID
	 * @return
	 */
	public Map<String, Object> getPermission(int recID, int actID, int partid, int listID) {
		Map<String, Object> map = new HashMap<>();
		try {
			int editP = 0;
			int scanP = 0;
			if (actID < 0)// 新建
			{
				editP = queryForObject(sqlCollection[32], Integer.class, new Object[] { recID,
						listID > 100 ? listID : 1, partid });
				scanP = queryForObject(sqlCollection[22], Integer.class, new Object[] { recID,
						listID > 100 ? listID : 1, partid });
			} else {
				editP = queryForObject(sqlCollection[28], Integer.class, new Object[] { actID, partid });
				scanP = queryForObject(sqlCollection[21], Integer.class, new Object[] { actID, partid });
			}
			map.put(sqlCollection[40], editP > 0 ? 1 : 0);
			map.put(sqlCollection[5], scanP > 0 ? 1 : 0);
		} catch (Exception ex) {
			Log.error(ex);
			map.put(sqlCollection[40], 0);
			map.put(sqlCollection[5], 0);
		}
		return map;
	}

	/**
	 * 获取基本信息
	 * 
	 * @param recID
	 * @return
	 */
	public Map<String, Object> getBizInfo(int recID) {
		return queryForMap(sqlCollection[47], new Object[] { recID });
	}

	/**
	 * 获取所有自定义的Doc
	 * 
	 * @param recID
	 * @param actDefID
	 * @param partID
	 * @return
	 */
	public List<Map<String, Object>> getCustomDoc(int recID, int actDefID, int partID) {
		return queryForList(sqlCollection[33], new Object[] { recID, actDefID, actDefID, partID });
	}

	/**
	 * 迁移文件列表
	 * 
	 * @param srcRecID
	 * @param destRecID
	 * @param partID
	 * @return
	 */
	public boolean updateRelDocList(int srcRecID, int destRecID, int partID) {
		List<Map<String, Object>> list = queryForList(sqlCollection[24], new Object[] { srcRecID, destRecID });

		for (Map<String, Object> map : list) {
			if (map.get(sqlCollection[42]) == null) {
				// 生成UUID
				String createUUID = StringUtils.makeUUID();
				map.put(sqlCollection[42], createUUID);
				update(sqlCollection[10], new Object[] { createUUID, partID, destRecID, destRecID,
						destRecID });
			}

			update(sqlCollection[8], new String[] { sqlCollection[16] }, new String[] { sqlCollection[31] },
					new Object[] { map.get(sqlCollection[25]), map.get(sqlCollection[42]) });
		}

		update(sqlCollection[35], new Object[] { destRecID });

		return true;
	}

	/**
	 * 获取流程权限(适用于供应商)
	 * 
	 * @param recID
	 * @param partID
	 * @param listID
	 * @return
	 */
	public Map<String, Object> getPermission4Sup(Integer recID, int partID, Integer listID) {
		Map<String, Object> map = new HashMap<>();
		try {
			int editP = 0;
			int scanP = 0;
			StringBuffer sql = new StringBuffer(sqlCollection[38]).append(sqlCollection[27]).append(sqlCollection[49]);
			int flag = queryForObject(sql.toString(), new Object[] { recID }, Integer.class);
			if (flag > 0) {
				sql.setLength(0);
				sql.append(sqlCollection[15]).append(sqlCollection[44]).append(sqlCollection[14]);
				List<Map<String, Object>> bpmList = queryForList(sql.toString(), new Object[] { recID, partID });
				for (Map<String, Object> bpmMap : bpmList) {
					int tempE = ValueUtils.getInt(bpmMap, sqlCollection[48]);
					int tempS = ValueUtils.getInt(bpmMap, sqlCollection[26]);
					if (tempE > 0) {
						editP = 1;
					}
					if (tempS > 0) {
						scanP = 1;
					}
				}
			}
			map.put(sqlCollection[40], editP);
			map.put(sqlCollection[5], scanP);
		} catch (Exception ex) {
			Log.error(ex);
			map.put(sqlCollection[40], 0);
			map.put(sqlCollection[5], 0);
		}
		return map;
	}

	/**
	 * 获取附件数量
	 * 
	 * @param docIDs
	 * @return
	 */
	public Integer getDocFileCount(String docIDs) {
		return queryForObject(sqlCollection[39], Integer.class, new Object[] { docIDs });
	}

	/**
	 * 检验更新后的操作
	 * 
	 * @param recID
	 * @param docID
	 * @param partID
	 * @param checked
	 */
	public void executeAfterDocChecked(int recID, String docID, int partID, int checked) {
		try {
			StoredProcedure sp = new StoredProcedure(this, sqlCollection[3]) {
			};
			sp.setFunction(true);
			sp.declareParameter(new SqlOutParameter(sqlCollection[1], Types.INTEGER));
			sp.declareParameter(new SqlParameter(sqlCollection[30], Types.INTEGER));
			sp.declareParameter(new SqlParameter(sqlCollection[34], Types.VARCHAR));
			sp.declareParameter(new SqlParameter(sqlCollection[36], Types.INTEGER));
			sp.declareParameter(new SqlParameter(sqlCollection[4], Types.INTEGER));
			sp.declareParameter(new SqlOutParameter(sqlCollection[6], Types.VARCHAR));

			sp.compile();

			Map<String, Object> resultMap = sp.execute(new Object[] { recID, docID, partID, checked });

			if (resultMap != null) {
				int resultCode = (int) resultMap.get(sqlCollection[1]);

				if (resultCode == -1) {
					throw new RuntimeException(resultMap.get(sqlCollection[6]).toString());
				}
			}
		} catch (Exception ex) {
			Log.error(ex);
			throw ex;
		}
	}

	/**
	 * 修改文件信息
	 * 
	 * @param recID
	 * @param docList
	 */
	@Transactional(rollbackFor = Exception.class)
	public void adjustRecDocs(Integer recID, List<Map<String, Object>> docList) {
		for (Map<String, Object> map : docList) {
			String fileID = (String) map.get(sqlCollection[34]);
			update(sqlCollection[13], new String[] { sqlCollection[17], sqlCollection[12] },
					new String[] { sqlCollection[23] },
					new Object[] { map.get(sqlCollection[46]), map.get(sqlCollection[12]), fileID });

			List<Map<String, Object>> fileList = (List<Map<String, Object>>) map.get(sqlCollection[45]);
			if (!fileList.isEmpty()) {
				// 更新附件信息
				batchUpdate(sqlCollection[2], new BatchPreparedStatementSetter() {
					private final String[] columns = unpackTable(2, "", '\u0006', 83,
							new int[] { 13, 42, 29, 51, 1, 85, 58 });

					public void setValues(PreparedStatement ps, int i) throws SQLException {
						Map<String, Object> map = fileList.get(i);
						ps.setString(1, fileID);
						ps.setInt(2, (int) map.get(columns[1]));
						ps.setString(3, (String) map.get(columns[0]));
					}

					@Override
					public int getBatchSize() {
						return fileList.size();
					}
				});
			}
		}
	}

	/**
	 * 获取文件对应的资料ID，以逗号拼接
	 * 
	 * @param recID
	 * @param docIDStr
	 * @return
	 */
	public ResultInfo getExistFileDoc(String recID, String docIDStr) {
		ResultInfo result = new ResultInfo(-1);

		try {
			String strResult = query(sqlCollection[19], new Object[] { docIDStr },
					new ResultSetExtractor<String>() {
						private final String column = unmask("", 94,
								new int[] { 115, 14, 124, 79, 74, 50, 111 });

						public String extractData(ResultSet resultSet) throws SQLException {
							String tempID = "";
							while (resultSet.next()) {

								if (tempID != null && tempID.isEmpty()) {
									tempID = resultSet.getString(column);
								} else {
									tempID += "," + resultSet.getString(column);
								}
							}
							return tempID;
						}

					});

			result.setData(strResult);
			result.setCode(0);
		} catch (Exception ex) {
			Log.error(ex);
		}

		return result;
	}

	private static final String[] sqlCollection = decodeSqlCollection();

	/**
	 * 还原加密存放的SQL语句及字段名
	 */
	private static String[] decodeSqlCollection() {
		String[] strings = new String[51];
		int count = unpack(strings, 0, "", '\u0121', 122, new int[] { 78, 105, 49, 116, 46, 86, 119 });
		unpack(strings, count, "", '&', 88, new int[] { 78, 105, 49, 116, 46, 86, 119 });
		return strings;
	}

	private static String[] unpackTable(int size, String packed, int firstLength, int key, int[] mask) {
		String[] strings = new String[size];
		unpack(strings, 0, packed, firstLength, key, mask);
		return strings;
	}

	/**
	 * 拆分打包的字符串：每段之后的一个字符为下一段的长度
	 */
	private static int unpack(String[] target, int count, String packed, int firstLength, int key, int[] mask) {
		int length = packed.length();
		int segmentLength = firstLength;
		int index = -1;
		while (true) {
			index++;
			target[count++] = unmask(packed.substring(index, index + segmentLength), key, mask);
			index += segmentLength;
			if (index >= length) {
				return count;
			}
			segmentLength = packed.charAt(index);
		}
	}

	/**
	 * 按位置对字符做异或还原
	 */
	private static String unmask(String packed, int key, int[] mask) {
		char[] chars = packed.toCharArray();
		int pos = 0;
		do {
			chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % mask.length]));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

}
