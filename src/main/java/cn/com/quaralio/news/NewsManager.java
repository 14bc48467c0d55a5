/*
 * Reads and edits news and news columns through MainDao inside Spring transactions. Column trees
 * are built in memory from one flat query, with per-node counts either for the portal (published
 * and not expired) or for one publisher. listNews shares one filter between a count query and a
 * paged query. saveNews tries an update first and falls back to an insert.
 */
package cn.com.quaralio.news;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.news.bean.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 新闻管理：栏目、新闻的查询、保存、发布和删除
 */
@Component
@Transactional
public class NewsManager {

	@Autowired
	private MainDao dao;

	private static CommonDao[] daos;

	public static CommonDao[] getDaos() {
		return daos;
	}

	/**
	 * 门户上的新闻栏目树，节点属性count为已发布且未过期的新闻数
	 */
	public List<TreeNode> getNewsColumnPortal(int humanID) {
		return makeColumnTree(dao.queryForList("SELECT c.columnId, c.columnName, c.parentId, (SELECT COUNT(*) FROM tbNews n"
				+ " WHERE n.columnId = c.columnId AND n.published = 1 AND n.expired = 0) newsCount"
				+ " FROM tbNewsColumn c ORDER BY c.dispOrder"));
	}

	/**
	 * 新闻编辑的栏目树，节点属性count为当前用户在该栏目发布的新闻数
	 */
	public List<TreeNode> getNewsCatalog(int humanID) {
		return makeColumnTree(dao.queryForList("SELECT c.columnId, c.columnName, c.parentId, (SELECT COUNT(*) FROM tbNews n"
				+ " WHERE n.columnId = c.columnId AND n.publisherId = ?) newsCount"
				+ " FROM tbNewsColumn c ORDER BY c.dispOrder", new Object[] { humanID }));
	}

	/**
	 * Builds the tree in two passes. First, every row becomes a node keyed by its ID string, so
	 * the second pass can attach children whatever the row order. A row whose parent is absent, or
	 * is itself, becomes a root. Children keep the query's dispOrder order.
	 */
	private List<TreeNode> makeColumnTree(List<Map<String, Object>> columns) {
		Map<String, TreeNode> nodes = new LinkedHashMap<String, TreeNode>();
		for (Map<String, Object> column : columns) {
			TreeNode node = new TreeNode();
			node.setId(String.valueOf(column.get("columnId")));
			node.setText((String) column.get("columnName"));
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("count", column.get("newsCount"));
			node.setAttributes(attributes);
			node.setChildren(new ArrayList<TreeNode>());
			nodes.put(node.getId(), node);
		}
		List<TreeNode> roots = new ArrayList<TreeNode>();
		for (Map<String, Object> column : columns) {
			TreeNode node = nodes.get(String.valueOf(column.get("columnId")));
			TreeNode parent = nodes.get(String.valueOf(column.get("parentId")));
			if (parent != null && parent != node) {
				parent.getChildren().add(node);
			} else {
				roots.add(node);
			}
		}
		return roots;
	}

	/**
	 * 分页列出新闻
	 * @param columnId 栏目ID
	 * @param editable 为1时列出全部新闻（编辑用），否则只列出已发布且未过期的新闻
	 * @param page 页号，从1开始
	 * @param rows 每页行数
	 * @param title 标题包含的文字
	 * @param dateFrom 发布日期起（yyyy-MM-dd）
	 * @param dateTo 发布日期止（yyyy-MM-dd）
	 * @return total：总数，rows：本页新闻
	 */
	public Map<String, Object> listNews(String columnId, Integer editable, int page, int rows, String title, String dateFrom, String dateTo) {
		// WHERE 1 = 1 lets every optional filter start with AND; args are appended in placeholder
		// order.
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotBlank(columnId)) {
			where.append(" AND columnId = ?");
			args.add(columnId);
		}
		// Any value but 1, including null, restricts the list to published, unexpired news.
		if (editable == null || editable.intValue() != 1) {
			where.append(" AND published = 1 AND expired = 0");
		}
		if (StringUtils.isNotBlank(title)) {
			where.append(" AND title LIKE ?");
			args.add('%' + title + '%');
		}
		if (StringUtils.isNotBlank(dateFrom)) {
			where.append(" AND publishDate >= TO_DATE(?, 'YYYY-MM-DD')");
			args.add(dateFrom);
		}
		if (StringUtils.isNotBlank(dateTo)) {
			where.append(" AND publishDate < TO_DATE(?, 'YYYY-MM-DD') + 1");
			args.add(dateTo);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		// The count runs before the paging arguments are added, so it binds only the filter
		// values.
		result.put("total", dao.queryForObject("SELECT COUNT(*) FROM tbNews" + where, Integer.class, args.toArray()));
		// page is 1-based: page 3 with 20 rows skips 40.
		args.add(Integer.valueOf((page - 1) * rows));
		args.add(Integer.valueOf(rows));
		result.put("rows", dao.queryForList("SELECT newsId, columnId, title, publisherId, publisher, publishDate, validFrom, validTo,"
				+ " expired, published, dispOrder FROM tbNews" + where
				+ " ORDER BY dispOrder DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", args.toArray()));
		return result;
	}

	public News getNews(String newsId) {
		List<News> news = dao.query("SELECT * FROM tbNews WHERE newsId = ?", new Object[] { newsId },
				new BeanPropertyRowMapper<News>(News.class));
		return news.isEmpty() ? null : news.get(0);
	}

	/**
	 * 设置发布状态
	 * @param newsId 新闻ID
	 * @param status 1发布，0取消发布
	 */
	public void setPublished(String newsId, Integer status) {
		// publishDate is reset to now on both publishing and unpublishing.
		dao.update("UPDATE tbNews SET published = ?, publishDate = CURRENT_TIMESTAMP WHERE newsId = ?", new Object[] { status, newsId });
	}

	/**
	 * 删除本人发布的新闻
	 */
	public ResultInfo deleteNews(String newsId, int humanID) {
		// Matching publisherId limits deletion to the caller's own news; if no row matches, the
		// result is -1.
		int count = dao.update("DELETE FROM tbNews WHERE newsId = ? AND publisherId = ?", new Object[] { newsId, humanID });
		return new ResultInfo(count == 1 ? 0 : -1);
	}

	/**
	 * 保存新闻：已有的更新，没有的新增
	 */
	public ResultInfo saveNews(News news) {
		// One value array serves both statements with newsId last, so the column order in the
		// UPDATE and the INSERT must stay aligned.
		Object[] values = { news.getColumnId(), news.getTitle(), news.getContent(), news.getPublisherId(), news.getPublisher(),
				news.getValidFrom(), news.getValidTo(), news.getExpired(), news.getDispOrder(), news.getNewsId() };
		int count = dao.update("UPDATE tbNews SET columnId = ?, title = ?, content = ?, publisherId = ?, publisher = ?,"
				+ " validFrom = ?, validTo = ?, expired = ?, dispOrder = ? WHERE newsId = ?", values);
		// If no row was updated, the ID is new: the news is inserted under that ID, unpublished,
		// with publishDate set to now.
		if (count == 0) {
			count = dao.update("INSERT INTO tbNews (columnId, title, content, publisherId, publisher, validFrom, validTo,"
					+ " expired, dispOrder, newsId, published, publishDate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, CURRENT_TIMESTAMP)", values);
		}
		return new ResultInfo(count == 1 ? 0 : -1);
	}
}
