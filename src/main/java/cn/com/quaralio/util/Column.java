/*
 * Holds one header column for an Excel export; the fields are package-private, so only code in
 * this package reads them.
 */
package cn.com.quaralio.util;

/**
 * 导出Excel时表头中的一列
 */
public class Column {
	/**
	 * The boxed fields (rowspan, colspan, hidden) may be null, unlike the int fields.
	 */
	String title;
	String field;
	Integer rowspan;
	Integer colspan;
	int columnNum;
	Boolean hidden;
	// 列宽（字符数），填充数据时按内容加宽
	int width;
	String format;

	public Column(String title, String field, Integer rowspan, Integer colspan, int columnNum, Boolean hidden, int width,
			String format) {
		this.title = title;
		this.field = field;
		this.rowspan = rowspan;
		this.colspan = colspan;
		this.columnNum = columnNum;
		this.hidden = hidden;
		this.width = width;
		this.format = format;
	}
}
