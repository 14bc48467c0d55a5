/*
 * Runs a caller-supplied SELECT one page at a time through JdbcTemplate. Set the SQL, args, page,
 * page size and JdbcTemplate, then call execute for one page, or queryForList or executeForMap to
 * count first. The total and the page stay in fields for the getters.
 */
package cn.com.quaralio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 分页查询
 * <p>queryForList()统计总行数并取当前页；execute()只取当前页
 */
public class Pagination {
	private String querySql;
	/**
	 * The default empty array lets queries without placeholders run without calling setArgs.
	 */
	private Object[] args = new Object[0];
	private int currentPage = 1;
	private int numPerPage = 20;
	private int totalRows;
	private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
	private JdbcTemplate jdbcTemplate;

	public Pagination() {
	}

	public Pagination(String querySql, int currentPage, int numPerPage, JdbcTemplate jdbcTemplate) {
		this.querySql = querySql;
		this.currentPage = currentPage;
		this.numPerPage = numPerPage;
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 取当前页的数据
	 */
	public void execute() {
		// Pages below 1 are treated as page 1, so the offset is never negative.
		int page = Math.max(currentPage, 1);
		// The query is wrapped as a derived table and paged with the standard OFFSET ... FETCH
		// NEXT clause, which the database must support.
		String sql = "SELECT * FROM (" + querySql + ") PAGE_T OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
		// The paging values are appended after the query's own arguments, matching the two
		// trailing placeholders. For page 3 with 20 per page, the offset is 40 and the fetch size
		// is 20.
		List<Object> params = new ArrayList<Object>(Arrays.asList(args));
		params.add((page - 1) * numPerPage);
		params.add(numPerPage);
		resultList = jdbcTemplate.queryForList(sql, params.toArray());
	}

	/**
	 * 统计总行数并取当前页的数据
	 */
	public void queryForList() {
		// Counts rows over the same SQL and arguments. totalRows covers the whole query, not one
		// page.
		Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM (" + querySql + ") COUNT_T", Integer.class, args);
		totalRows = count == null ? 0 : count;
		// The count runs first, then the page query, as two separate statements.
		execute();
	}

	/**
	 * 分页查询，结果为表格控件使用的数据：total为总行数，rows为当前页数据
	 */
	public Map<String, Object> executeForMap() {
		// total and rows match what a grid widget expects.
		queryForList();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", totalRows);
		map.put("rows", resultList);
		return map;
	}

	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public List<Map<String, Object>> getResultList() {
		return resultList;
	}
}
