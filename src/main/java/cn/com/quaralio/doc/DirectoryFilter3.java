/*
 * Accepts only directories when used as the FileFilter of File.listFiles.
 */
package cn.com.quaralio.doc;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter3 implements FileFilter {
	final DocManager m;
	DirectoryFilter3(DocManager m){
		this.m=m;
	}
	public boolean accept(File f) {
		if(f.isDirectory())
			return true;
		else return false;
	}
}
