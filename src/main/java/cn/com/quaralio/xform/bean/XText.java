/*
 * A form text input whose value is read from and written to its JTextField once the component
 * exists, and is kept in the value field until then.
 */
package cn.com.quaralio.xform.bean;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * 文本输入框
 */
public class XText extends XDataInput {

	@Override
	public JComponent createComponent() {
		JTextField text = new JTextField();
		text.setEnabled(enable);
		return text;
	}

	@Override
	public Object getValue() {
		// While no JTextField has been created, the value last set is returned; after that,
		// whatever text the field shows wins.
		return component instanceof JTextField ? ((JTextField) component).getText() : value;
	}

	@Override
	public void setValue(Object value) {
		// Stores the value even when a component exists, so it is still there if the component is
		// replaced.
		this.value = value;
		if (component instanceof JTextField)
			((JTextField) component).setText(value == null ? "" : value.toString());
	}
}
