/*
 * Editable combo box input whose value lives in the Swing component once that exists and in the
 * inherited value field before.
 */
package cn.com.quaralio.xform.bean;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * 下拉选择框，list为可选项
 */
public class XComboBox extends XDataInput {
	public String list;

	@Override
	public JComponent createComponent() {
		JComboBox<Object> combo = new JComboBox<Object>();
		// Editable, so the value may be text typed by the user rather than one of the items.
		combo.setEditable(true);
		combo.setEnabled(enable);
		return combo;
	}

	@Override
	public Object getValue() {
		// Before createComponent has run, the stored value is returned instead.
		return component instanceof JComboBox ? ((JComboBox<?>) component).getSelectedItem() : value;
	}

	@Override
	public void setValue(Object value) {
		// Always stored as well, so a value set before the component exists is kept.
		this.value = value;
		if (component instanceof JComboBox)
			((JComboBox<?>) component).setSelectedItem(value);
	}
}
