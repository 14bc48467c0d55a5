/*
 * Accepts every entry that is not a directory, including a path that no longer exists, as a
 * listFiles filter.
 */
package cn.com.quaralio.doc;

import java.io.File;
import java.io.FileFilter;

class NonDirectoryFilter implements FileFilter {
	final DocManager m;
	NonDirectoryFilter(DocManager m){
		this.m=m;
	}
	public boolean accept(File f) {
		if (!f.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}
}
