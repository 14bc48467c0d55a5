package cn.com.quaralio.admin;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.ImageUtils;
import cn.com.quaralio.util.Pagination;
import cn.com.quaralio.util.SqlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AdminDao extends CommonDao {
	private static final String[] strings;

	public List<Map<String, Object>> getResourceList() {
		return queryForList(strings[64]);
	}

	public int uploadImageReource(String resourceId, String resourceName, String resourceType, byte[] resourceData) {
		return update(strings[268], new Object[] { resourceId, resourceName, resourceData, resourceType });
	}

	public void getResourceImage(String resourceName, final OutputStream os) {
		query(strings[194], new Object[] { resourceName }, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				byte[] buff = new byte[1024];
				InputStream is = null;
				try {
					is = lobHandler.getBlobAsBinaryStream(rs, strings[107]);
					int len = 0;
					while ((len = is.read(buff)) > 0) {
						os.write(buff, 0, len);
					}
				} catch (Exception e) {
					logger.error(strings[236], e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		});
	}

	public void getActTypeList(Pagination p) {
		String querySql = strings[186];
		p.setJdbcTemplate(this);
		p.setQuerySql(querySql);
		p.queryForList();
	}

	public void addActType() {
		update(strings[52]);
		update(strings[157]);
	}

	public List<TreeNode> getBizList4ActType(Integer actType) {
		String sql = String.format(strings[273], actType);
		return makeTree(sql);
	}

	public void setBiz4ActType(final Integer actType, String[] bizList, boolean addAct, final String actTypeName) {
		String queryOldList = new StringBuilder().append(strings[269]).append(placeholders(bizList.length))
				.append(')').toString();
		String joinList = queryForObject(queryOldList, String.class, (Object[]) bizList);
		final String[] oldList = joinList.split(",");
		if (addAct) {
			final int idStruct = getAvaiableID(strings[131], strings[140], true);
			batchUpdate(strings[31], new BatchPreparedStatementSetter() {
				public int getBatchSize() {
					return oldList.length;
				}

				@Override
				public void setValues(PreparedStatement ps, int idx) throws SQLException {
					String idStr = String.valueOf(idStruct + idx + 1);
					if (idStr.length() == 1) {
						idStr = "00" + idStr;
					} else if (idStr.length() == 2) {
						idStr = "0" + idStr;
					}
					ps.setInt(1, idStruct + idx + 1);
					ps.setString(2, actTypeName);
					ps.setString(3, oldList[idx]);
					ps.setInt(4, actType);
					ps.setString(5, strings[134]);
					ps.setString(6, idStr);
					ps.setString(7, strings[45]);
				}
			});
		} else {
			String deleteRelatedSql = String.format(strings[206] + strings[44] + strings[6] + strings[44]
					+ strings[257] + strings[44] + strings[281] + strings[44] + strings[97] + strings[44]
					+ strings[150] + strings[44] + strings[5] + strings[44] + strings[231], actType);
			batchUpdate(deleteRelatedSql, new BatchPreparedStatementSetter() {
				public int getBatchSize() {
					return oldList.length;
				}

				@Override
				public void setValues(PreparedStatement ps, int idx) throws SQLException {
					ps.setString(1, oldList[idx]);
				}
			});
		}
	}

	public void deleteActType(Integer actType) {
		String deleteRelatedSql = String.format(strings[206] + strings[190] + strings[6] + strings[190] + strings[257]
				+ strings[190] + strings[281] + strings[190] + strings[97] + strings[190] + strings[150]
				+ strings[190] + strings[5] + strings[190] + strings[151], actType, actType);
		update(deleteRelatedSql);
	}

	@Transactional
	public void deleteShortcutItem(Integer item) {
		update(strings[120], new Object[] { item });
		update(strings[80], new Object[] { item });
	}

	public void deleteStatReport(Integer member, Integer report) {
		int count = 0;
		count = queryForObject(strings[260], Integer.class, new Object[] { report });
		if (count > 1) {
			handleShareType(strings[7], strings[83], report, strings[252], member);
			delete(strings[7], new Object[] { member, report }, strings[12]);
		} else {
			delete(strings[7], new Object[] { report }, strings[83]);
			delete(strings[255], new Object[] { report }, strings[83]);
		}
	}

	public void deleteStatTable(Integer member, Integer table) {
		int count = 0;
		count = queryForObject(strings[248], Integer.class, new Object[] { table });
		if (count > 1) {
			handleShareType(strings[13], strings[72], table, strings[252], member);
		} else {
			deleteTableData(table);
			delete(strings[155], strings[72], table);
			delete(strings[195], strings[124], table);
			delete(strings[233], strings[124], table);
			delete(strings[296], strings[72], table);
			delete(strings[13], strings[72], table);
			delete(strings[275], strings[72], table);
		}
		update(strings[232], new Object[] { table });
		update(strings[62], new Object[] { table, member });
		update(strings[285], new Object[] { table, table, table, table, table });
	}

	public void deleteStatPage(Integer member, Integer page) {
		int count = 0;
		count = queryForObject(strings[50], Integer.class, new Object[] { page });
		if (count > 1) {
			handleShareType(strings[68], strings[122], page, strings[252], member);
			update(strings[75], new Object[] { page, member });
		} else {
			delete(strings[68], strings[122], page);
			delete(strings[66], strings[122], page);
			delete(strings[305], strings[122], page);
		}
	}

	public void deleteStatQuick(Integer pageid) {
		update(strings[116], new Object[] { pageid });
		update(strings[1], new Object[] { pageid });
		update(strings[104], new Object[] { pageid });
	}

	public void deleteTableData(int tableid) {
		int count = queryForObject(String.format(strings[114], strings[121]), Integer.class,
				new Object[] { tableid });
		if (count > 0) {
			String tableName = queryForObject(String.format(strings[114], strings[51]), String.class,
					new Object[] { tableid });
			if (tableName != null) {
				execute(strings[261] + tableName);
			}
		}
	}

	public void deleteStat(Integer statid) {
		Object o = null;
		int count = 0;
		Map<String, Object> map = queryForMap(strings[148], new Object[] { statid });
		String mainTablePart = AdminManager.e();
		if (map != null) {
			o = map.get(strings[59]);
			if (o != null && "2".equals(o.toString())) {
				List<Integer> ids = queryForList(strings[11], new Object[] { statid }, Integer.class);
				for (Integer page : ids) {
					deleteStatPage(statid, page);
					if (mainTablePart == null) {
						break;
					}
				}
				ids = queryForList(strings[60], new Object[] { statid }, Integer.class);
				for (Integer table : ids) {
					deleteStatTable(statid, table);
					if (mainTablePart == null) {
						break;
					}
				}

				update(strings[15], new Object[] { statid });
				ids = queryForList(strings[16], new Object[] { statid }, Integer.class);
				for (Integer id : ids) {
					deleteStatReport(statid, id);
					if (mainTablePart == null) {
						break;
					}
				}

				update(strings[58], new Object[] { statid });
				update(strings[91], new Object[] { statid });
				o = map.get(strings[290]);
				if (o != null && StringUtils.isNotBlank(o.toString())) {
					count = queryForObject(strings[9], Integer.class, new Object[] { o.toString() });
					if (count > 0) {
						execute(strings[159] + o);
					}
				}
				if (mainTablePart == null) {
					deleteStatQuick(statid);
				}
			} else {
				deleteStatQuick(statid);
			}
			update(strings[234], new Object[] { statid });
			update(strings[76], new Object[] { statid });
			update(strings[284], new Object[] { statid });
			update(strings[226], new Object[] { statid });
			update(strings[247], new Object[] { statid });
			update(strings[262], new Object[] { statid });
		}
	}

	public List<TreeNode> getAdminNav(String disabled) {
		List<TreeNode> result = null;
		if (isOracle()) {
			result = makeTree(strings[180] + (StringUtils.isEmpty(disabled) ? "" : (strings[160] + disabled + ')'))
					+ strings[251], new String[] { strings[203], strings[54], strings[63] });
		} else if (isSqlServer()) {
			result = makeTree(strings[181] + (StringUtils.isEmpty(disabled) ? "" : (strings[160] + disabled + ')'))
					+ strings[42], new String[] { strings[203], strings[54], strings[63] });
		}
		return result;
	}

	public List<TreeNode> getHumanTree(int role) {
		String sql = null;
		if (isOracle()) {
			sql = strings[168] + (role == -1 ? "" : (strings[263] + role)) + strings[213];
		} else if (isSqlServer()) {
			sql = strings[32] + (role == -1 ? "" : (strings[263] + role)) + strings[30];
		}
		return makeTree(sql);
	}

	public List<TreeNode> getRoleTree() {
		String sql = null;
		if (isOracle()) {
			sql = strings[222];
		} else if (isSqlServer()) {
			sql = strings[193];
		}
		return makeTree(sql);
	}

	public List<TreeNode> getDirtyFieldList() {
		String sql = strings[201];
		return query(strings[201], new RowMapper<TreeNode>() {
			public TreeNode mapRow(ResultSet rs, int rowNum) throws SQLException {
				String id = rs.getString(strings[177]);
				boolean leaf = true;
				String name = rs.getString(strings[38]);
				return new TreeNode(id, leaf, name);
			}

		});
	}

	public Map<String, Object> getDirtyFieldInfo(Integer bizID, Integer tableID) {
		Map<String, Object> result = null;
		if (bizID == null || tableID == null) {
			return result;
		}
		String mainTablePart = AdminManager.e();
		do {
			result = new HashMap<String, Object>();
			List<Map<String, Object>> columnList = queryForList(strings[292], new Object[] { tableID });
			result.put(strings[196], columnList);

			List<Map<String, Object>> dataList = queryForList(strings[259], new Object[] { tableID });

			if (columnList == null || dataList == null) {
				return result;
			}
			for (Map<String, Object> dirtyColumn : columnList) {
				String fieldName = dirtyColumn.get(strings[105]).toString();
				List<Map<String, Object>> dataInfoList = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> data : dataList) {
					String recordValue = data.get(strings[188]).toString();
					Pattern pattern = Pattern
							.compile(new StringBuilder().append(strings[106]).append(fieldName).append(strings[90])
									.append(fieldName).append(strings[158]).append(fieldName).append(strings[136])
									.toString());
					Matcher matcher = pattern.matcher(recordValue);
					if (matcher.find()) {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put(strings[122], data.get(strings[78]));
						dataMap.put(strings[174], data.get(strings[152]));
						dataInfoList.add(dataMap);
					}
					if (mainTablePart == null) {
						break;
					}
				}
				dirtyColumn.put(strings[128], dataInfoList.isEmpty());
				dirtyColumn.put(strings[132], dataInfoList);
				if (mainTablePart == null) {
					break;
				}
			}
			break;
		} while (!false);

		return result;
	}

	public void delDirtyField(String ids) {
		if (StringUtils.isNotBlank(ids)) {
			Object[] args = StringUtils.stripAll(StringUtils.split(ids, ','));
			String inList = placeholders(args.length);
			update(new StringBuilder().append(strings[166]).append(inList).append(')').toString(), args);
			update(strings[21] + inList + ')', args);
		}
	}

	public void resetDocCode(int ids) {
		update(new StringBuilder().append(strings[200]).append(ids).toString());
		update(String.format(strings[211], ids));

	}

	public String getCurrentDocCode(int id) {
		String result = "";
		List<Map<String, Object>> data = queryForList(String.format(strings[189], id));
		if (data != null && !data.isEmpty()) {
			result = (String) data.get(0).get(strings[214]);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private boolean export(String sql, DataSource ds, int appId, String path) {
		boolean result = false;
		List<Map<String, Object>> dataList = queryForList(sql, new Object[] { appId });
		String charSet = null;
		String table = null;
		result = SqlUtils.saveList(dataList, path, charSet, this.getDataSource(), ds, true, table);
		return result;
	}

	private int getIntValue(Object obj) {
		int result = -1;
		try {
			if (obj != null) {
				DecimalFormat n = new DecimalFormat();
				n.setParseBigDecimal(true);
				result = n.parse(obj.toString()).intValue();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Map<String, Object>> getDictPage(int dictId) {
		return queryForList(strings[101], new Object[] { dictId });
	}

	public ResultInfo copyRightTo(int source, String target) {
		String sql = strings[246];
		String mainTablePart = AdminManager.e();
		String[] list = target.split(",");
		for (String t : list) {
			int nt = Integer.parseInt(t);
			Integer[] args = new Integer[27];
			for (int i = 0; i < 9; i++) {
				args[i * 3 + 0] = nt;
				args[i * 3 + 1] = source;
				args[i * 3 + 2] = nt;
				if (mainTablePart == null) {
					break;
				}
			}
			update(sql, args);
			if (mainTablePart == null) {
				break;
			}
		}
		return new ResultInfo(0);
	}

	public void deleteDirtyRecs(String id) {
		update(new StringBuilder().append(strings[289]).append(id).append(strings[100]).toString());
	}

	public byte[] getSignImage(int appId) {
		List<Map<String, Object>> returnList = queryForList(strings[173], new Object[] { appId });
		if (returnList.isEmpty()) {
			byte[] data = ImageUtils
					.createSignImage(queryForObject(strings[82], new Object[] { appId }, String.class),
							config.getBasePath())
					.toByteArray();
			update(strings[283], new Object[] { data, appId });
			return data;
		}
		return (byte[]) returnList.get(0).get(strings[107]);
	}

	public void deleteDocCode(int id) {
		update(strings[20], new Object[] { id, id, id });
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	// Returns the given exception unchanged, for use in throw statements.
	private static RuntimeException rethrow(RuntimeException e) {
		return e;
	}
}
