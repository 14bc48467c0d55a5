/*
 * Mutable bean for a result table: its name and a boxed pagination type code that can be null.
 */
package cn.com.quaralio.common;

/**
 * 数据表（统计数据集的结果表）
 */
public class Table {
	private String tableName;
	private Integer paginationType;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Integer getPaginationType() {
		return paginationType;
	}

	public void setPaginationType(Integer paginationType) {
		this.paginationType = paginationType;
	}
}
