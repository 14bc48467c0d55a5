/*
 * Modal sign-in dialog that records the entered user code and password when OK is pressed and ends
 * the whole program on Cancel.
 */
package cn.com.quaralio.xform.swing;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * 登录框：输入用户名和密码；取消则退出程序
 */
public class LoginDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Both stay null unless OK was pressed; the password is a char array as returned by
	 * JPasswordField.
	 */
	public String humanCode;
	public char[] password;

	public LoginDialog(JFrame owner, boolean modal) {
		super(owner, modal);
		JTextField codeField = new JTextField();
		JPasswordField passwordField = new JPasswordField();
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			humanCode = codeField.getText();
			password = passwordField.getPassword();
			dispose();
		});
		// System.exit stops the JVM itself, not just this dialog.
		cancel.addActionListener(e -> System.exit(0));
		// Three rows of two cells with 6-pixel gaps: label and field twice, then the two buttons.
		setLayout(new GridLayout(3, 2, 6, 6));
		add(new JLabel("User"));
		add(codeField);
		add(new JLabel("Password"));
		add(passwordField);
		add(ok);
		add(cancel);
		// With the window close box disabled, OK and Cancel are the only ways out of the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Pressing Enter in either field triggers OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}
}
