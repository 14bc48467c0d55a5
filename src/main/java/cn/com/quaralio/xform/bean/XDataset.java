/*
 * Describes a form data set: name, title, query text, primary and foreign keys, and whether it is
 * the main one.
 */
package cn.com.quaralio.xform.bean;

/**
 * 数据集：表名、标题、查询语句、主键外键及其字段
 */
public class XDataset extends XObject {
	public String name;
	public String title;
	public String sql;
	public String primaryKey;
	public String foreignKey;
	public boolean isMain;
}
