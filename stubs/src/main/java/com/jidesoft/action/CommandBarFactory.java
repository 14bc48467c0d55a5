// Stand-in for JIDE Action Framework's com.jidesoft.action.CommandBarFactory (commercial, not served by Maven Central).
// Only the member xform.Explorer calls: a menu that switches among the installed Swing look and feels.
package com.jidesoft.action;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CommandBarFactory {

	public static JMenu createLookAndFeelMenu(JFrame frame) {
		JMenu menu = new JMenu("Look and Feel");
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			JMenuItem item = new JMenuItem(info.getName());
			String className = info.getClassName();
			item.addActionListener(e -> {
				try {
					UIManager.setLookAndFeel(className);
					SwingUtilities.updateComponentTreeUI(frame);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			});
			menu.add(item);
		}
		return menu;
	}
}
