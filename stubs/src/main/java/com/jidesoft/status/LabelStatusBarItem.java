// Stand-in for JIDE Components' com.jidesoft.status.LabelStatusBarItem (commercial, not served by Maven Central).
// A label; the constructor argument is the item's name, as in a status bar item.
package com.jidesoft.status;

import javax.swing.JLabel;

public class LabelStatusBarItem extends JLabel {
	private static final long serialVersionUID = 1L;

	public LabelStatusBarItem(String name) {
		setName(name);
	}
}
