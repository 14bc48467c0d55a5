/*
 * Runs consistency checks over a source tree and, on request, rewrites the files it checks. Every
 * file name, regex, encoding and message comes from the texts table, which the first static block
 * fills. main clears the shared messages buffer, runs the update-script, table-list and include
 * checks, then prints what they collected. Each loop reads Packager.getFlag() once, and a non-null
 * flag ends the loop after its first pass. The static block at the end runs after texts is filled,
 * so it can read texts[14].
 */
package cn.com.quaralio.tools.build;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;

public class BuildCheck {
	/**
	 * Shared by the checks that report problems, so their findings pile up until main prints them.
	 * main empties it first.
	 */
	public static StringBuffer messages;
	private static SimpleDateFormat sdf;
	/**
	 * Grows across every call to reviseUpdateSQL and is never reset, so each new stamp comes out
	 * one second later than the one before.
	 */
	private static int count;
	private static final String[] texts;

	static {
		String[] table = new String[41];
		// The first call returns the next free index, so the second call writes its entries right
		// after the first batch.
		int next = unpack("", 3, 58, table, 0);
		unpack("", 8, 60, table, next);
		texts = table;
	}

	// Splits a packed string into length-prefixed chunks and decodes each chunk into the table.
	private static int unpack(String packed, int firstLength, int key, String[] table, int next) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			table[next++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return next;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * XORs each char with key ^ masks[i % 7], so the masks repeat every 7 chars; char 8, for
	 * example, uses masks[1]. Interning returns the pooled copy of equal text.
	 */
	private static String decode(String chunk, int key) {
		int[] masks = { 38, 117, 15, 12, 111, 67, 44 };
		char[] chars = chunk.toCharArray();
		int i = 0;
		// the first character is decoded before the length is checked
		do {
			chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public static void main(String[] args) throws Exception {		
		// With no argument the root falls back to texts[34]. The first two checks run on
		// root+texts[0], and the include check runs on the root with isFix false, so it reports
		// but never writes.
		String path = args.length > 0 ? args[0] : texts[34];
		messages.setLength(0);
		checkUpdateSQL(new File(path+texts[0]));
		checkSysTables(new File(path+texts[0]));
		checkIncludePath(new File(path),false);
		System.out.println(messages);
	}
	
	public static void checkSysTables(File dir) throws Exception{
		File sysTable = new File(dir, texts[3]);
		String sql = FileUtils.readFileToString(sysTable,texts[2]);
		String[] p1 = null;
		String dc = cn.com.quaralio.tools.build.Packager.getFlag();
		// dir/texts[35] must be a directory, since File.list returns null otherwise and the loop
		// would throw.
		p1 = new File(dir, texts[35]).list();
		List<String> tbs = new ArrayList<String>();
		for(int i = 0;i<p1.length;i++){
			String tb = p1[i];
			if(tb.toUpperCase().startsWith(texts[10])){
				// The name is matched in upper case, but texts[4] is removed case-sensitively from
				// the original name.
				tb = tb.replace(texts[4], "");
				tbs.add(tb.toUpperCase());				
			}
			if(dc!=null) break;
		}
		
		List<String> sqls = new ArrayList<String>();
		Pattern p = Pattern.compile(texts[5], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(sql);
		while(m.find()){
			sqls.add(m.group(1).toUpperCase());
			if(dc!=null) break;
		}
		
		// CollectionUtils.subtract keeps counts, so a name listed twice and found once in the SQL
		// leaves one copy here.
		Collection<String> less = CollectionUtils.subtract(tbs, sqls);
		Iterator<String> iterator = less.iterator();
		while(iterator.hasNext()){
			messages.append(texts[29]).append(sysTable.getAbsolutePath())
			.append(texts[22]).append(iterator.next().toString()).append(texts[8]);
			if(dc!=null) break;
		}
		
		Collection<String> more = CollectionUtils.subtract(sqls, tbs);
		iterator = more.iterator();
		while(iterator.hasNext()){
			messages.append(texts[29]).append(sysTable.getAbsolutePath())
			.append(texts[22]).append(iterator.next().toString()).append(texts[13]);
			if(dc!=null) break;
		}
	}	
	
	public static void checkUpdateSQL(File dir) throws Exception {
		File fs[] = dir.listFiles();
		String dc = cn.com.quaralio.tools.build.Packager.getFlag();
		for(File f: fs){
			if(f.isDirectory()){
				checkUpdateSQL(f);
				// With no flag, a directory is only recursed into. With the flag set, it also
				// falls through to the name test.
				if(dc==null) continue;
			}
			if(f.getName().equals(texts[30])){
				String str = FileUtils.readFileToString(f, texts[2]);
				Pattern p = Pattern.compile(texts[26], Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
				Matcher m = p.matcher(str);
				String oldDate = null;
				while(m.find()){
					String foo = m.group(1);
					// Reassigning p does not affect m, which keeps the pattern it was created
					// from.
					p = Pattern.compile(texts[39],Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
					Matcher n = p.matcher(foo);
					if(n.find()){
						String tmp = n.group(1); 
						// Values compare as strings, so order is lexicographic: "0002" followed by
						// "0001" or by another "0002" is reported.
						if(oldDate!=null && tmp.compareTo(oldDate)<=0){
							messages.append(texts[29]).append(f.getAbsolutePath())
							.append(texts[22]).append(foo)
							.append(texts[40]);
						}
						oldDate = tmp;
						if(dc==null) continue;
					}
					if(!foo.startsWith("")){
						messages.append(texts[29]).append(f.getAbsolutePath())
						.append(texts[22]).append(foo)
						.append(texts[20]);
					}
					if(dc!=null) break;
				}
			}
			if(dc!=null) break;
		}
	}
	
	public static void reviseUpdateSQL(File sqlRoot)throws IOException{
		
		File fs[] = sqlRoot.listFiles();
		String dc = cn.com.quaralio.tools.build.Packager.getFlag();
		for(File f: fs){
			if(f.isDirectory()){
				reviseUpdateSQL(f);
				if(dc==null) continue;
			}
			if(f.getName().equals(texts[30])){					
				System.out.println(f.getAbsolutePath());
				String str = FileUtils.readFileToString(f, texts[2]);
				StringBuffer tmp = new StringBuffer();
				try{
					Pattern p = Pattern.compile(texts[26], Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
					Matcher m = p.matcher(str);
					while(m.find()){
						String foo = m.group(1);
						p = Pattern.compile(texts[39],Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
						Matcher n = p.matcher(foo);
						boolean dated = n.find();
						if(dated){
							count++;
							String d1 = n.group(1);
							// Keeps the first 8 chars of the old value, so d1 must hold at least 8
							// chars, and appends the current time plus count seconds in the sdf
							// format.
							String d2 = d1.substring(0,8)+sdf.format(new Date((System.currentTimeMillis()+count*1000)));
							// String.replace swaps every occurrence of the old value in the block,
							// not only the first.
							foo = texts[1]+foo.replace(n.group(1), d2);
						}
						if(!dated || dc!=null){
							if(!foo.startsWith("")){
								System.out.println(texts[38]+foo);
							}
							foo = texts[1]+foo;
						}
						// Quoting the replacement makes $ and \ in the block literal text rather
						// than group references.
						m.appendReplacement(tmp, Matcher.quoteReplacement(foo));
						if(dc!=null) break;
					}				
					m.appendTail(tmp);
					// On a PatternSyntaxException this write is skipped, so the file stays
					// unchanged.
					FileUtils.writeStringToFile(f, tmp.toString(), texts[2]);
				}catch (PatternSyntaxException pe){
					pe.printStackTrace();
				}
			}
			if(dc!=null) break;
		}
	}
	
	public static void checkUnusedMethod(File sqlRoot){
		String dc = cn.com.quaralio.tools.build.Packager.getFlag();
		try{
			// RegexFileFilter tests only the file name against texts[6]. TrueFileFilter makes the
			// search go into every subdirectory.
			Collection<File> javaFiles = 
				FileUtils.listFiles(new File(sqlRoot,texts[28]), 
					new RegexFileFilter(texts[6]), TrueFileFilter.TRUE);
			Collection<File> refFiles = 
				FileUtils.listFiles(sqlRoot, 
						new String[] { texts[27],texts[31], texts[15]}, true);
			List<String> methodNames = new ArrayList<String>();
			for(File javaFile : javaFiles){
				// This read and the one below use the platform default encoding, unlike the other
				// reads, which pass texts[2].
				String text = FileUtils.readFileToString(javaFile);
				Pattern p = Pattern.compile(texts[9], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				Matcher m = p.matcher(text);
				while (m.find()) {
			    	methodNames.add(m.group(1));
			    	if(dc!=null) break;
				}
				if(dc!=null) break;
			}
			
			StringBuffer text = new StringBuffer();
			for(File refFile : refFiles){
				text.append(FileUtils.readFileToString(refFile));
				text.append("\n");
				if(dc!=null) break;
			} 
			
			System.out.println(texts[23]);
			for(String methodName: methodNames){
				// This is a plain substring search over all reference text joined together, so a
				// name inside a longer word still counts as used.
				if(text.indexOf(methodName)==-1){
					System.out.println(methodName);
				}
				if(dc!=null) break;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public static void checkIncludePath(File sqlRoot,boolean isFix){
		String dc = cn.com.quaralio.tools.build.Packager.getFlag();
		try{
			File dir = new File(sqlRoot, texts[32]);
			Collection<File> xmlfiles = 
				FileUtils.listFiles(dir, new String[] { texts[27] }, true);
			String prefix = dir.getAbsolutePath();
			for(File xmlfile : xmlfiles){
				String text = FileUtils.readFileToString(xmlfile, texts[2]);
				// Stripping the directory prefix leaves the path relative to dir. After texts[12]
				// is removed, that path becomes the id each include must carry.
				String fileName = xmlfile.getAbsolutePath().replace(prefix, "");
				fileName = fileName.replaceAll(texts[12], "");
				try{
					System.out.println(texts[19] + fileName );
					
					String objectId = fileName;
					Pattern p = Pattern.compile(texts[11],
							PATTERN_FLAG);
					Matcher m = p.matcher(text);
					StringBuffer sb = new StringBuffer();

					boolean isChanged = false;
					while (m.find()) {
						String includeStatement = m.group(1);

						String[] tmplObjIds = includeStatement.split("");
						boolean sign = false;
						for (int j = 0; j < tmplObjIds.length; j++) {
							String tmplObjId = tmplObjIds[j];
							if (tmplObjId.startsWith(texts[16])) {
								sign = true;								
								String preNs = tmplObjId.split("")[1];
								// An include that carries the texts[16] token with another id gets
								// it rewritten to objectId. Only the first such token is looked
								// at.
								if(!objectId.equals(preNs)){
									messages.append(texts[18]+objectId+"\n");							
									tmplObjIds[j] = texts[16] + objectId;							
									includeStatement = StringUtils.join(tmplObjIds, "");
									isChanged = true;								
								}
								break;							
							}													
							if(dc!=null) break;
						}

						// An include with no texts[16] token at all gets one added in front.
						if (!sign) {
							isChanged = true;
							includeStatement = texts[16] + objectId + ""+ includeStatement;
							messages.append(texts[17]+objectId+"\n");
						}

						if (isFix) {
							m.appendReplacement(sb, texts[24]
									+ includeStatement.replaceAll(texts[36], texts[33])
									+ "");
						}

						if(dc!=null) break;
					}
					if (isFix) {
						m.appendTail(sb);
						// Only files that had at least one change are written back. Files that
						// already match are left untouched.
						if (isChanged) {
							FileUtils.writeStringToFile(xmlfile, sb.toString(),	texts[2]);
						}
					}
				}catch (PatternSyntaxException pe){
					pe.printStackTrace();
				}
				if(dc!=null) break;
			}															
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static void setSqlUpdateDate(File file){
		String dc = cn.com.quaralio.tools.build.Packager.getFlag();
		if(file.exists()){
			try{
				String text = FileUtils.readFileToString(file, texts[2]);						
				
				Pattern p = Pattern.compile(texts[7], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
				Matcher m = p.matcher(text);				
				String maxDate = null;
				while(m.find()){
					// The loop never compares values, so this keeps the last match, or the first
					// one when the flag is set. If nothing matches, it stays null and the
					// concatenation below inserts the text "null".
					maxDate = m.group(1);
					if(dc!=null) break;
				}												
				
				text = text.replaceAll(texts[25], texts[37]+maxDate+texts[21]);
				FileUtils.writeStringToFile(file, text, texts[2]);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Set while the class loads, so it is ready before checkIncludePath can run, even though it is
	 * declared after that method.
	 */
	private static int PATTERN_FLAG = Pattern.MULTILINE | Pattern.DOTALL;
	
	static {
		messages = new StringBuffer();
		sdf = new SimpleDateFormat(texts[14]);
		count = 0;
	}
}
