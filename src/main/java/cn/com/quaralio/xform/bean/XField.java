/*
 * Data set field that turns into a JasperReports field definition.
 */
package cn.com.quaralio.xform.bean;

import net.sf.jasperreports.engine.design.JRDesignField;

/**
 * 数据集中的字段
 */
public class XField extends XObject {
	public String name;
	public String title;
	public String dataType;

	@Override
	public Object toReport() {
		JRDesignField field = new JRDesignField();
		field.setName(name);
		field.setDescription(title);
		// dataType becomes the report value class name, so it must be a fully qualified class name
		// such as java.lang.String.
		field.setValueClassName(dataType);
		return field;
	}
}
