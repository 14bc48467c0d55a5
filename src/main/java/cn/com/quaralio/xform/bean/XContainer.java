/*
 * Renders as a JLayeredPane, so that child components can be placed on explicit layers.
 */
package cn.com.quaralio.xform.bean;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class XContainer extends XComponent {

	@Override
	public JComponent createComponent() {
		JLayeredPane layer = new JLayeredPane();
		return layer;
	}

}
