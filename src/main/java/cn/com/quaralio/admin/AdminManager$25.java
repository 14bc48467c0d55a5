/*
 * Filename filter that accepts a name only when the whole name matches the given pattern.
 */
package cn.com.quaralio.admin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class AdminManager$25 implements FilenameFilter {
	AdminManager$25(AdminManager jdbcdao, Pattern pattern) {
		this.adminManager = jdbcdao;
		this.regex = pattern;
	}

	public boolean accept(File file, String s) {
		// matches() needs a full match, so pattern a.c accepts abc but rejects abcd.
		return regex.matcher(s).matches();
	}

	final Pattern regex;
	final AdminManager adminManager;
}
