// Stand-in for JIDE Components' com.jidesoft.status.MemoryStatusBarItem (commercial, not served by Maven Central).
// A label showing the used and total heap of the running JVM, refreshed every second.
package com.jidesoft.status;

import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryStatusBarItem extends JLabel {
	private static final long serialVersionUID = 1L;

	public MemoryStatusBarItem() {
		Timer timer = new Timer(1000, e -> refresh());
		timer.start();
		refresh();
	}

	private void refresh() {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory() / (1024 * 1024);
		long used = total - runtime.freeMemory() / (1024 * 1024);
		setText(used + "M / " + total + "M");
	}
}
