/*
 * Base for input controls, carrying the table and column they are bound to.
 */
package cn.com.quaralio.xform.bean;

/**
 * 绑定到数据表字段的输入控件
 */
public class XDataInput extends XComponent {
	public String tableName;
	public String fieldName;
}
