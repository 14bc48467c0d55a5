package cn.com.quaralio.admin;

import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.Report;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.report.ReportDao;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
		String sql = "SELECT id, text, pid, lvl, nodeType FROM ("
				+ "SELECT 'G' || groupID AS id, groupName AS text, CAST(NULL AS VARCHAR(20)) AS pid, 1 AS lvl,"
				+ " 'group' AS nodeType, groupID AS sortGroup, 0 AS sortLevel, dispOrder AS sortOrder FROM tbBizGroup"
				+ " UNION ALL SELECT CAST(b.bizID AS VARCHAR(20)), b.bizName, 'G' || b.groupID, 2, 'biz', b.groupID, 1,"
				+ " b.dispOrder FROM tbBiz b WHERE b.active = ?) t ORDER BY sortGroup, sortLevel, sortOrder";
		return dao.query(sql, new AdminManager$1(this, null), active);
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
		List<Map<String, Object>> list = dao.queryForList(
				"SELECT * FROM tbActDocProperty WHERE actDefID = ? AND (docID = ? OR docID IS NULL)"
						+ " AND humanID IN (0, ?) ORDER BY humanID DESC, docID",
				actDefID, docID, humanID);
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	/**
	 * 按样式表重新生成自定义样式文件
	 */
	public void refreshCustomStyle() {
		StringBuffer css = new StringBuffer();
		List<Map<String, Object>> styles = dao
				.queryForList("SELECT selector, styleText FROM tbCustomStyle ORDER BY dispOrder");
		for (Map<String, Object> style : styles) {
			css.append(style.get("selector")).append(" {").append(style.get("styleText")).append("}\n");
		}
		try {
			FileUtils.writeStringToFile(new File(config.getBasePath(), CUSTOM_STYLE_FILE), css.toString(), "UTF-8");
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 取得报表的信息
	 *
	 * @param reportID 报表id
	 */
	public Report getReportInfo(int reportID) {
		Map<String, Object> info = reportDao.getReportInfo(reportID);
		if (info == null) {
			return null;
		}
		// 查询结果的键不区分大小写
		Report report = new Report();
		report.setReportID(reportID);
		report.setReportName((String) info.get("reportName"));
		report.setReportCnName((String) info.get("reportCnName"));
		return report;
	}
}
