package cn.com.quaralio.tools.build;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.lang.StringUtils;

public class SmartCompiler {
  /**
   * The system Java compiler.
   */
  private static JavaCompiler compiler;

  /**
   * The standard file manager of the system compiler.
   */
  private static StandardJavaFileManager fileManager;

  /**
   * Compiles the configured source directory and source file.
   *
   * @param args
   *          unused
   */
  public static void main(String[] args) {
    new SmartCompiler();
    compileDir(strings[0], strings[12]);
    compileFile(strings[7], strings[12]);
  }

  /**
   * Compiles a single Java source file.
   *
   * @param javaFilePath
   *          the source file
   * @param outputDir
   *          the class output directory
   */
  public static void compileFile(String javaFilePath, String outputDir) {
    JavaFileObject object = readJavaObject(new File(javaFilePath), fileManager);
    List<JavaFileObject> objects = new ArrayList<JavaFileObject>();
    objects.add(object);
    compileObjects(outputDir, objects);

  }

  /**
   * Compiles all Java source files below a directory.
   *
   * @param javaSourceDir
   *          the source directory
   * @param outputDir
   *          the class output directory
   */
  public static void compileDir(String javaSourceDir, String outputDir) {
    List<JavaFileObject> javaObjects = scanRecursivelyForJavaObjects(new File(javaSourceDir), fileManager);
    compileObjects(outputDir, javaObjects);
  }

  /**
   * Compiles the given compilation units and reports diagnostics on failure.
   *
   * @param output
   *          the class output directory
   * @param javaObjects
   *          the compilation units
   */
  public static void compileObjects(String output, List<JavaFileObject> javaObjects) {
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    String Md5 = Packager.getFlag();
    StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, Locale.ENGLISH,
        Charset.forName(strings[6]));
    File classOutputDir = new File(output);
    ArrayList<String> compilerOptions = new ArrayList<String>();
    compilerOptions.add(strings[13]);
    compilerOptions.add(strings[5]);
    compilerOptions.add(System.getProperty(strings[2]).substring(0, 3));
    compilerOptions.add(strings[11]);
    compilerOptions.add(classOutputDir.getAbsolutePath());
    compilerOptions.add(strings[1]);
    compilerOptions.add(getClassPath());
    JavaCompiler.CompilationTask compilerTask = compiler.getTask(null, fileManager, diagnostics, compilerOptions, null, javaObjects);
    boolean errorResult = compilerTask.call();
    if (!errorResult) {
      for (Diagnostic<?> diagnostic : diagnostics.getDiagnostics()) {
        System.err.format(strings[10], diagnostic.getLineNumber(), diagnostic);
        if (Md5 != null) {
          break;
        }
      }
    }
  }

  /**
   * Builds the class path from the URLs of the context class loader, or takes
   * the java.class.path property where that loader is not a URLClassLoader.
   *
   * @return the class path
   */
  public static String getClassPath() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (!(loader instanceof URLClassLoader)) {
      return System.getProperty("java.class.path");
    }
    URLClassLoader urlClassLoader = (URLClassLoader) loader;
    return StringUtils.join(urlClassLoader.getURLs(), "").replaceAll(strings[9], "");
  }

  /**
   * Instantiates a new compiler.
   */
  public SmartCompiler() {

  }

  /**
   * Scan recursively for java objects.
   *
   * @param javaSourceDirFile
   *          the java source dir file
   * @param fileManager
   *          the file manager
   * @return the list
   */
  private static List<JavaFileObject> scanRecursivelyForJavaObjects(File javaSourceDirFile, StandardJavaFileManager fileManager) {
    List<JavaFileObject> result = new LinkedList<JavaFileObject>();
    File[] files = javaSourceDirFile.listFiles();
    String Md5 = Packager.getFlag();
    for (File file : files) {
      if (file.isDirectory()) {
        result.addAll(scanRecursivelyForJavaObjects(file, fileManager));
      } else if (file.isFile() && file.getName().toLowerCase().endsWith(strings[8])) {
        result.add(readJavaObject(file, fileManager));
      }
      if (Md5 != null) {
        break;
      }
    }
    return result;
  }

  /**
   * Read java object.
   *
   * @param file
   *          the file
   * @return the java file object
   */
  private static JavaFileObject readJavaObject(File file, StandardJavaFileManager fileManager) {
    for (JavaFileObject jfo : fileManager.getJavaFileObjects(file)) {
      return jfo;
    }
    throw new RuntimeException(new StringBuilder().append(strings[4]).append(file.getAbsolutePath()).append(strings[3]).toString()
        .toString());
  }

  /**
   * Encoded string table, filled by the static initializer.
   */
  private static final String[] strings = new String[14];

  static {
    int index = 0;
    index = decodeBlock("", '5', 62, index);
    decodeBlock("", '\u0015', 54, index);
    compiler = ToolProvider.getSystemJavaCompiler();
    fileManager = compiler.getStandardFileManager(null, Locale.ENGLISH, Charset.forName(strings[6]));
  }

  /**
   * Decodes a block of length-prefixed chunks into the string table.
   *
   * @param data
   *          the encoded block
   * @param length
   *          the length of the first chunk
   * @param key
   *          the block key
   * @param index
   *          the first table slot to fill
   * @return the next free table slot
   */
  private static int decodeBlock(String data, int length, int key, int index) {
    int pos = 0;
    while (true) {
      strings[index++] = decode(data.substring(pos, pos + length), key).intern();
      pos += length;
      if (pos >= data.length()) {
        return index;
      }
      // each following chunk is preceded by its length
      length = data.charAt(pos);
      pos++;
    }
  }

  /**
   * Decodes one chunk with the block key and the position key.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (key ^ attr(i)));
    }
    return new String(chars);
  }

  /**
   * Returns the key for a character position.
   */
  private static int attr(int position) {
    int result;
    switch (position % 7) {
    case 0:
      result = 11;
      break;
    case 1:
      result = 88;
      break;
    case 2:
      result = 70;
      break;
    case 3:
      result = 73;
      break;
    case 4:
      result = 104;
      break;
    case 5:
      result = 79;
      break;
    default:
      result = 107;
    }
    return result;
  }

}
