/*
 * Extends the DBCP BasicDataSource so that, once Spring has injected its properties, the username
 * and password can be taken from the JDBC URL, and the password is decrypted when encrypted is
 * true.
 */
package cn.com.quaralio.common;

import cn.com.quaralio.util.EncryptUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.beans.factory.InitializingBean;

/**
 * 用来加上数据库口令解密的功能；
 * 如果encrypted属性为true时解密，如果是false，就使用明文串；
 */
public class DecryptingDataSource extends BasicDataSource
		implements InitializingBean {

	private boolean encrypted;

	private static final String URL_PATTERN = "".intern();

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	@Override
	public void afterPropertiesSet() {
		String url = getUrl();

		String username = null;
		String password = null;

		// 从URL中取出用户名和口令
		try {
			Pattern p = Pattern.compile(URL_PATTERN,
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
			Matcher m = p.matcher(url);
			// Groups 1 and 2 of the first match become username and password; with no match, or a
			// pattern that fails to compile, the configured values stay.
			if (m.find()) {
				username = m.group(1);
				password = m.group(2);
				setUsername(username);
				setPassword(password);
			}
		} catch (PatternSyntaxException pse) {
			pse.printStackTrace();
		}

		// Runs after the URL step, so whichever password is current at that point is the one
		// decrypted.
		if (this.encrypted) {
			setPassword(EncryptUtils.decryptByDES(this.getPassword()));
		}
	}

}
