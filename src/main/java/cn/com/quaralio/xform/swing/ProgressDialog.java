/*
 * Shows a single undecorated, modal dialog with an indeterminate progress bar until another piece
 * of code closes it. Only one dialog is kept, in a static field.
 */
package cn.com.quaralio.xform.swing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * 后台任务进行时显示的进度框
 */
public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The one dialog currently shown, or null; shared by showProgress and stopProgress.
	 */
	private static ProgressDialog dialog;

	private ProgressDialog(JFrame owner, String message) {
		super(owner, true);
		setUndecorated(true);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(bar, BorderLayout.CENTER);
		setSize(320, 70);
		setLocationRelativeTo(owner);
	}

	/**
	 * 显示进度框，直至stopProgress
	 */
	public static void showProgress(JFrame owner, String message) {
		// Closes any earlier dialog first, so at most one is open.
		stopProgress();
		// The field is assigned before setVisible, because a modal dialog blocks here until
		// disposed. stopProgress, run from another thread or a later event, must be able to find
		// it.
		dialog = new ProgressDialog(owner, message);
		dialog.setVisible(true);
	}

	public static void stopProgress() {
		if (dialog != null) {
			// Disposing releases the blocked setVisible call in showProgress.
			dialog.dispose();
			dialog = null;
		}
	}
}
