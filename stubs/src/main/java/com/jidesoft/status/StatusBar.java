// Stand-in for JIDE Components' com.jidesoft.status.StatusBar (commercial, not served by Maven Central).
// A plain panel laid out left to right; the constraint given with add(Component, String) is not used.
package com.jidesoft.status;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class StatusBar extends JPanel {
	private static final long serialVersionUID = 1L;

	public StatusBar() {
		super(new FlowLayout(FlowLayout.LEFT, 8, 2));
	}
}
