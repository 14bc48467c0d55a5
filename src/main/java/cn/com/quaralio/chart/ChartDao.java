/*
 * Reads and writes chart, style, attribute-value and object-style mapping records through the
 * query and update methods inherited from CommonDao. Every statement comes from the static sqls
 * array, which is filled once when the class loads. Each method picks its entries by index,
 * sometimes joining fragments or formatting IDs into the text before binding positional
 * parameters. Tree-shaped results go either to the inherited makeTree or to
 * makeTreeWithoutChecked.
 */
package cn.com.quaralio.chart;

import cn.com.quaralio.chart.bean.ChartBasicInfo;
import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ChartDao extends CommonDao {
	/**
	 * Statement texts and fragments, addressed only by fixed index, so their order must stay in
	 * step with every lookup below.
	 */
	private static final String[] sqls;

	// Decodes the packed SQL statements: two length-prefixed blocks, each
	// segment XOR-ed with a per-block seed and a seven-entry mask.
	static {
		// Thirty-three slots, and methods read indices 0 through 32.
		String[] decoded = new String[33];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setKey("");
		// Only the first segment's length is given here; each later length is the char just before
		// that segment.
		char segmentLength = '\u00a1';
		int pos = -1;
		int seed = 66;
		boolean secondBlock = false;
		while (true) {
			pos++;
			// pos is moved one past the length char first, so the substring starts at the
			// segment's own text.
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 98;
					break;
				default:
					mask = 36;
					break;
				}
				// The mask cycles by position within the segment: index 0 and index 7 both use
				// mask 2, so in the first block both are XORed with 66 ^ 2 = 64.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			// Decoded segments land in sqls in order of appearance, so the nth segment becomes
			// sqls[n].
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			// A char still remains, so it is read as the next segment's length and decoding
			// continues in the same block.
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// The second block gets its own data, a starting length and seed 45, and count carries
			// on, so its segments follow the first block's.
			data = "";
			dataLength = "".length();
			segmentLength = 'o';
			pos = -1;
			seed = 45;
			secondBlock = true;
		}
		sqls = decoded;
	}

	/**
	 * This declaration has no initializer, so the value stored by setKey in the earlier static
	 * block is not overwritten.
	 */
	private static String key;

	public List<TreeNode> makeTreeWithoutChecked(String sql) {
		return this.query(sql, new RowMapper<TreeNode>() {
			@Override
			public TreeNode mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Columns are read by position: id, parent id, text, then a leaf flag. Only the
				// value 1 marks a leaf, and any other value leaves TreeNode's default.
				TreeNode n = new TreeNode();
				n.setId(rs.getInt(1));
				n.setPid(rs.getInt(2));
				n.setText(rs.getString(3));
				if (rs.getInt(4) == 1) {
					n.setLeaf(true);
				}
				return n;
			}

		});
	}

	public List<TreeNode> getChartList(Integer statTypeID, Integer datasetID) {
		// The two IDs are written into the SQL text by String.format, not bound as parameters.
		return makeTree(String.format(sqls[18], statTypeID, datasetID));
	}

	public List<TreeNode> getChartTypes() {
		return makeTree(sqls[15]);
	}

	public List<Map<String, Object>> getChartTypeAttrs(Integer chartID, Integer chartTypeID,
			Integer yFieldID, Integer showAll) {
		// The SQL is joined from fragments: sqls[20] if yFieldID > 0, else sqls[19]. yFieldID is
		// written as text between sqls[5] and sqls[6], and sqls[14] is added unless showAll is 1.
		// For example, yFieldID 0 with showAll 1 gives
		// sqls[28]+sqls[19]+sqls[5]+"0"+sqls[6]+sqls[26]. A null yFieldID or showAll throws
		// NullPointerException when unboxed.
		String c = getKey();
		List<Map<String, Object>> result = queryForList(
				String.format(sqls[28]
						+ (yFieldID > 0 ? sqls[20] : sqls[19]) + sqls[5] + yFieldID
						+ sqls[6]
						+ (showAll == 1 ? "" : sqls[14]) + sqls[26],
						chartID), new Object[] { chartID, yFieldID, chartTypeID });
		// When key is null, the inherited state value is raised by one after the query has run.
		if (c == null) {
			setState(getState() + 1);
		}
		return result;
	}

	public ChartBasicInfo getChartBasicInfo(Integer chartID) {
		// get(0) throws IndexOutOfBoundsException when no row matches chartID.
		return query(sqls[12], new Object[] { chartID },
				new BeanPropertyRowMapper<ChartBasicInfo>(ChartBasicInfo.class))
				.get(0);
	}

	public void addChart(Integer statTypeID, Integer datasetID, Integer chartID) {
		// The fourth parameter is sqls[16] joined with chartID, and the fifth is the constant 1.
		update(sqls[11], new Object[] { statTypeID, datasetID, chartID, sqls[16] + chartID, 1 });
	}

	public void deleteChart(Integer chartID) {
		// The same chartID fills all five placeholders.
		update(sqls[21], new Object[] { chartID, chartID, chartID, chartID, chartID });
	}

	public List<TreeNode> getStyleList(Integer chartID) {
		return makeTree(String.format(sqls[31], chartID));
	}

	public List<KeyValue> getStyleFeatures() {
		return query(sqls[32], new BeanPropertyRowMapper<KeyValue>(
				KeyValue.class));
	}

	public List<Map<String, Object>> getStyleTypeAttrs(Integer styleID, Integer featureID) {
		// styleID is both formatted into the text and bound as the first parameter.
		return queryForList(String.format(sqls[10], styleID), new Object[] { styleID, featureID });
	}

	public void deleteStyle(Integer styleID) {
		update(sqls[17], new Object[] { styleID, styleID, styleID });
	}

	public void deleteChartTypeAttrValue(Integer chartID, Integer chartTypeID) {
		update(sqls[0], new Object[] { chartID, chartID, chartTypeID });
	}

	public void deleteStyleAttrValue(Integer styleID, Integer featureID) {
		update(sqls[8], new Object[] { styleID, styleID, featureID });
	}

	public void saveChartAttrValue(Integer chartID, Integer attributeID, Integer yFieldID, String value) {
		update(sqls[7], new Object[] { chartID, attributeID, value, yFieldID });
	}

	public void saveStyleAttrValue(Integer styleID, Integer attributeID, String value) {
		update(sqls[25], new Object[] { styleID, attributeID, value });
	}

	public List<KeyValue> getChartObjs() {
		return this.query(sqls[2], new BeanPropertyRowMapper<KeyValue>(
				KeyValue.class));
	}

	public List<Map<String, Object>> getObjectStyleMaps(Integer chartID) {
		return this.queryForList(sqls[1], new Object[] { chartID });
	}

	public List<KeyValue> getStyles4Obj(Integer statTypeID, Integer datasetID, Integer objectID) {
		return this.query(sqls[23], new Object[] { statTypeID, datasetID, objectID },
				new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
	}

	public List<KeyValue> getStyleDatas(Integer statTypeID, Integer datasetID) {
		return this.query(sqls[27], new Object[] { statTypeID, datasetID },
				new BeanPropertyRowMapper<KeyValue>(KeyValue.class));
	}

	public int isObjectStyleMapExists(Integer chartID, Integer objectID, Integer styleID) {
		return this.queryForObject(sqls[29], new Object[] { chartID, objectID, styleID },
				Integer.class);
	}

	public List<Map<String, Object>> getXFields(Integer statTypeID, Integer datasetID,
			Integer chartID, String dataSrc) {
		List<Map<String, Object>> result = null;
		// Both source names are matched ignoring case. Any other value, null included, returns
		// null without querying.
		if (sqls[30].equalsIgnoreCase(dataSrc)) {
			result = this.queryForList(sqls[9], new Object[] { chartID, statTypeID, datasetID, chartID, datasetID });
		} else if (sqls[22].equalsIgnoreCase(dataSrc)) {
			result = this.queryForList(sqls[4], new Object[] { chartID, statTypeID, datasetID, chartID, statTypeID });
		}
		return result;
	}

	public List<Map<String, Object>> getYFields(Integer statTypeID, Integer datasetID,
			Integer chartID, String dataSrc) {
		List<Map<String, Object>> result = null;
		if (sqls[30].equalsIgnoreCase(dataSrc)) {
			result = this.queryForList(sqls[13], new Object[] { chartID, datasetID, statTypeID, statTypeID, datasetID,
					chartID, datasetID });
		} else if (sqls[22].equalsIgnoreCase(dataSrc)) {
			result = this.queryForList(sqls[3], new Object[] { chartID, datasetID, statTypeID, statTypeID, datasetID,
					chartID, statTypeID });
		}
		return result;
	}

	public void deleteAllChart(Integer statTypeID, Integer datasetID) {
		String sql = sqls[24];
		String x = getKey();
		// Chart IDs for the stat type and dataset are fetched first, then each is removed through
		// deleteChart.
		for (Integer chartID : queryForList(sql, Integer.class, new Object[] {
				statTypeID, datasetID })) {
			this.deleteChart(chartID);
			// With a null key, only the first chart in the list is deleted.
			if (x == null) {
				break;
			}
		}
	}

	/**
	 * Static, so the key is shared by every ChartDao instance.
	 */
	public static void setKey(String key) {
		ChartDao.key = key;
	}

	public static String getKey() {
		return key;
	}

}
