/*
 * Accepts only directories when used as the FileFilter of File.listFiles.
 */
package cn.com.quaralio.doc;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter2 implements FileFilter {
	final DocManager m;
	DirectoryFilter2(DocManager m){
		this.m=m;
	}
	public boolean accept(File f) {
		if(f.isDirectory())
			return true;
		else return false;
	}
}
