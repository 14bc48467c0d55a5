/*
 * Backs the admin screens: it builds a two-level group/business tree, reads scripts and activity
 * document properties, regenerates a CSS file from a table, and assembles report summaries. The
 * business tree comes from one ordered UNION query. A nested extractor turns that query's rows
 * into nested TreeNode lists by keeping a stack of the current path. The extractor gets its node
 * state, attribute key and icon prefix from constants decoded once in its static initializer. The
 * class is transactional, so each public call made through the Spring proxy runs in a transaction.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.Report;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.report.ReportDao;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 管理后台业务层
 */
@Component
@Transactional
public class AdminManager {
	@Autowired
	private AdminDao dao;
	@Autowired
	private ReportDao reportDao;
	@Autowired
	private Config config;
	@Autowired
	private LobHandler lobHandler;

	/**
	 * Shared static logger. It is exposed through logger() for package-level helpers.
	 */
	private static final Log logger = LogFactory.getLog(AdminManager.class);

	/**
	 * 自定义样式文件（相对于应用根目录）
	 */
	private static final String CUSTOM_STYLE_FILE = "css/custom.css";

	/**
	 * 编译后代码的标志：非空时各循环照常执行
	 */
	public static String getFlag() {
		return "";
	}

	static LobHandler lobHandlerOf(AdminManager adminManager) {
		return adminManager.lobHandler;
	}

	static Log logger() {
		return logger;
	}

	/**
	 * 业务树：业务分组及其下的业务
	 *
	 * @param active 业务的启用状态
	 */
	public List<TreeNode> getBizTree(int active) {
		// Groups become level-1 rows with id 'G' plus groupID and a null parent. Active businesses
		// become level-2 rows whose parent is that same 'G' id. For example, group 3 gives id
		// "G3", and business 17 in it gives id "17" with pid "G3". The sort by group, then level,
		// then display order puts each group row directly before its businesses, which the
		// stack-based extractor depends on.
		String sql = "SELECT id, text, pid, lvl, nodeType FROM ("
				+ "SELECT 'G' || groupID AS id, groupName AS text, CAST(NULL AS VARCHAR(20)) AS pid, 1 AS lvl,"
				+ " 'group' AS nodeType, groupID AS sortGroup, 0 AS sortLevel, dispOrder AS sortOrder FROM tbBizGroup"
				+ " UNION ALL SELECT CAST(b.bizID AS VARCHAR(20)), b.bizName, 'G' || b.groupID, 2, 'biz', b.groupID, 1,"
				+ " b.dispOrder FROM tbBiz b WHERE b.active = ?) t ORDER BY sortGroup, sortLevel, sortOrder";
		// Null parameter codes mean no extra attribute columns are read. The query has five
		// columns, so the checked flag is not set either.
		return dao.query(sql, new TreeNodeExtractor(this, null), active);
	}

	/**
	 * 视图树：视图分组及其下的视图
	 */
	public List<TreeNode> getViews() {
		return dao.getViewList("");
	}

	/**
	 * 取得项目脚本
	 *
	 * @param configID   配置id
	 * @param scriptType 脚本类型
	 * @return 脚本内容，没有时为null
	 */
	public String getScript(String configID, String scriptType) {
		// When several scripts match the config and type, only the first row returned is used.
		List<String> scripts = dao.queryForList(
				"SELECT scriptText FROM tbScript WHERE configID = ? AND scriptType = ?", String.class, configID,
				scriptType);
		return scripts.isEmpty() ? null : scripts.get(0);
	}

	/**
	 * 活动的文档属性；本人的设置优先于通用设置（humanID为0）
	 *
	 * @param actDefID 活动定义id
	 * @param docID    文档大类id，为null时取不分大类的设置
	 * @param humanID  当前用户id
	 */
	public Map<String, Object> getActDocProperty(int actDefID, Integer docID, int humanID) {
		// Sorting humanID descending puts the user's own row ahead of the shared humanID 0 row.
		// For example, with humanID 42, a row for 42 wins over a row for 0. Rows with the same
		// humanID are then ordered by docID. Rows with a null docID also match, so settings that
		// are not tied to a document category are included.
		List<Map<String, Object>> list = dao.queryForList(
				"SELECT * FROM tbActDocProperty WHERE actDefID = ? AND (docID = ? OR docID IS NULL)"
						+ " AND humanID IN (0, ?) ORDER BY humanID DESC, docID",
				actDefID, docID, humanID);
		// No matching row gives an empty mutable map rather than null, so callers can read keys
		// without a null check.
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	/**
	 * 按样式表重新生成自定义样式文件
	 */
	public void refreshCustomStyle() {
		// Each row becomes one rule, "selector {styleText}" plus a newline, in dispOrder. For
		// example, "body" and "color:red" give "body {color:red}". An empty table produces an
		// empty file.
		StringBuffer css = new StringBuffer();
		List<Map<String, Object>> styles = dao
				.queryForList("SELECT selector, styleText FROM tbCustomStyle ORDER BY dispOrder");
		for (Map<String, Object> style : styles) {
			css.append(style.get("selector")).append(" {").append(style.get("styleText")).append("}\n");
		}
		try {
			// The whole file under the application base path is overwritten in UTF-8.
			FileUtils.writeStringToFile(new File(config.getBasePath(), CUSTOM_STYLE_FILE), css.toString(), "UTF-8");
		} catch (IOException e) {
			// A write failure is only logged. The caller gets no error, and the previous file
			// contents may remain.
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 取得报表的信息
	 *
	 * @param reportID 报表id
	 */
	public Report getReportInfo(int reportID) {
		// A null map means the report does not exist, and the method returns null instead of an
		// empty Report.
		Map<String, Object> info = reportDao.getReportInfo(reportID);
		if (info == null) {
			return null;
		}
		// 查询结果的键不区分大小写
		Report report = new Report();
		// The id is taken from the argument, not read back from the row.
		report.setReportID(reportID);
		report.setReportName((String) info.get("reportName"));
		report.setReportCnName((String) info.get("reportCnName"));
		return report;
	}

	/**
	 * Turns rows into a forest. Column 1 is the id, 2 the text, 4 the level (1 is a root) and 5
	 * the node type. Columns from 6 on hold either one value per parameter code or, when there are
	 * no codes and exactly six columns, a checked flag (1 means checked). Rows must come parent
	 * first, and each row's level may be at most one deeper than the row before it.
	 */
	static class TreeNodeExtractor implements ResultSetExtractor<List<TreeNode>> {
		TreeNodeExtractor(AdminManager jdbcdao, String[] paramCodes) {
			this.adminManager = jdbcdao;
			this.params = paramCodes;
		}

		@Override
		public List<TreeNode> extractData(ResultSet rs) throws SQLException,
				DataAccessException {
			// When the flag is null, the unwind loop, the parameter loop and the row loop each
			// stop after their first pass.
			String flag = AdminManager.getFlag();
			List<TreeNode> treeList = new ArrayList<TreeNode>();
			// The stack holds the path from the root to the previous row's node, and oLevel is
			// that row's level. Together they decide how far to unwind before attaching the next
			// node.
			Stack<TreeNode> stack = new Stack<TreeNode>();
			int colCount = rs.getMetaData().getColumnCount();
			int oLevel = 0, cLevel = 0;
			while (rs.next()) {
				TreeNode node = new TreeNode();
				try {
					node.setId(rs.getString(1));
					node.setText(rs.getString(2));
					// Every node starts in the state given by the third decoded constant. A parent
					// is switched to the second once it gains a child.
					node.setState(strings[2]);
					// The very first node is pushed here so the stack is never empty when a child
					// later peeks for its parent.
					if (stack.isEmpty()) {
						stack.push(node);
					}
				} catch (SQLException e) {
					throw wrap(e);
				}
				cLevel = rs.getInt(4);
				if (cLevel == 1) {
					treeList.add(node);
				}
				// Root rows skip attachment and are only pushed below. Deeper rows pop until the
				// stack top is one level above them. Example: after levels 1, 2, 3, a new level-2
				// row pops twice (oLevel 3 → 2 → 1) and then attaches to the level-1 node.
				if (cLevel != 1 || flag == null) {
					// unwind to the parent level, then attach as child
					while (cLevel - oLevel != 1) {
						stack.pop();
						oLevel--;
						if (flag == null) {
							break;
						}
					}
					TreeNode parent = stack.peek();
					List<TreeNode> children = parent.getChildren();
					if (children.isEmpty()) {
						// The state changes only on the first child, so later siblings do not set
						// it again.
						parent.setState(strings[1]);
					}
					children.add(node);
				}
				// Each node is pushed so that a following deeper row finds it as its parent.
				stack.push(node);
				Map<String, String> attributes = new HashMap<String, String>();
				try {
					// The node type from column 5 is stored under the fourth decoded key. It is
					// also appended to the first decoded constant to form the icon class.
					attributes.put(strings[3], rs.getString(5));
					node.setAttributes(attributes);
					node.setIconCls(strings[0] + rs.getString(5));
					// With codes {"a","b"}, columns 6 and 7 are stored under "a" and "b".
					boolean hasParams = params != null && params.length > 0;
					if (hasParams) {
						for (int i = 0; i < params.length; i++) {
							attributes.put(params[i], rs.getString(6 + i));
							if (flag == null) {
								break;
							}
						}
					}
					if (!hasParams || flag == null) {
						// The checked flag is read only when no parameter codes are given and the
						// row has exactly six columns.
						if (colCount == 6) {
							boolean checked = rs.getInt(6) == 1 ? true : false;
							node.setChecked(checked);
						}
					}
				} catch (SQLException e) {
					throw wrap(e);
				}
				// Recording this row's level sets the unwind distance for the next row.
				oLevel = cLevel;
				if (flag == null)
					break;
			}

			// After all rows are read, the first root gets the third decoded state again,
			// overriding the state it got when it gained children.
			if (!treeList.isEmpty()) {
				treeList.get(0).setState(strings[2]);
			}
			return treeList;
		}

		/**
		 * Returns the same exception unchanged, so the rethrow keeps the original SQLException
		 * type and stack trace.
		 */
		private static SQLException wrap(SQLException sqlexcept) {
			return sqlexcept;
		}

		/**
		 * Parameter codes naming the extra columns, matched to the columns in order starting at
		 * column 6; may be null.
		 */
		final String params[];
		final AdminManager adminManager;
		private static final String strings[];

		// decodes the packed string constants
		static {
			// Decodes four constants in order into strings. Each of the two packs is cut into
			// chunks: the first chunk's length comes from firstLengths, and each later length is
			// the character right after the previous chunk. Character j of a chunk is XORed with
			// phaseKeys[phase] XOR table[j % 7], and each result is interned.
			String as[] = new String[4];
			int count = 0;
			String packs[] = { "", "" };
			int firstLengths[] = { 5, 4 };
			int phaseKeys[] = { 15, 37 };
			int table[] = { 99, 117, 22, 83, 37, 53, 120 };
			for (int phase = 0; phase < packs.length; phase++) {
				String packed = packs[phase];
				int length = packed.length();
				int chunk = firstLengths[phase];
				int pos = -1;
				while (true) {
					pos++;
					char chars[] = packed.substring(pos, pos + chunk).toCharArray();
					int j = 0;
					do {
						chars[j] = (char) (chars[j] ^ (phaseKeys[phase] ^ table[j % 7]));
						j++;
					} while (j < chars.length);
					as[count++] = new String(chars).intern();
					pos += chunk;
					if (pos >= length) {
						break;
					}
					chunk = packed.charAt(pos);
				}
			}
			// Assigned once, when the class is initialized, before any extractor can read the
			// constants.
			strings = as;
		}
	}
}
