/*
 * Runs a project build rooted at one base path. The constructor derives every working directory,
 * and a classpath string built from the jars under two library folders, and the public steps then
 * act on those paths. clean deletes outputs, check runs BuildCheck validations, build hands
 * sources to SmartCompiler, jar packs the build directory, another step passes an archive and the
 * classpath to ZKM.run, and mergeImage builds a sprite and rewrites its stylesheet. Packager's
 * flag and CommonDao's state are shared between steps and cut several loops short. All path
 * suffixes and settings come from a static string table.
 */
package cn.com.quaralio.tools.build;

import cn.com.quaralio.common.CommonDao;

import com.zelix.ZKM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.carrot2.labs.smartsprites.SmartSpritesParameters;
import org.carrot2.labs.smartsprites.SpriteBuilder;
import org.carrot2.labs.smartsprites.message.Message;
import org.carrot2.labs.smartsprites.message.MessageLog;
import org.carrot2.labs.smartsprites.message.MessageSink;
import org.carrot2.labs.smartsprites.message.PrintStreamMessageSink;

public class SmartBuild
{
  private String basePath;
  /**
   * The static table is filled during class initialization, so it is ready before this field
   * initializer runs.
   */
  private String name = strings[36];
  private String srcDir;
  private String libDir;
  private String warDir;
  private String distDir;
  private String buildDir;
  private String esysJar;
  private String antDir;
  private String mainClassPath;
  private static final String[] strings;
  
  public SmartBuild(String basePath)
  {
    this.basePath = basePath;
    // Each directory field is basePath joined with a table suffix; nothing is created or checked
    // here.
    this.distDir = (this.basePath + strings[33]);
    this.srcDir = (this.basePath + strings[27]);
    String flag = Packager.getFlag();
    this.buildDir = (this.basePath + strings[17]);
    this.libDir = (this.basePath + strings[4]);
    this.warDir = (this.basePath + strings[12]);
    this.esysJar = (this.basePath + strings[5]);
    this.antDir = (this.basePath + strings[3]);
    // The third argument makes the search recurse into libDir but stay at the top level of antDir.
    Collection<File> libFiles = FileUtils.listFiles(new File(this.libDir), new String[] { strings[25] }, true);
    libFiles.addAll(FileUtils.listFiles(new File(this.antDir), new String[] { strings[25] }, false));
    List<String> pathList = new ArrayList<>();
    for (File lib : libFiles) {
      pathList.add(lib.getAbsolutePath());
      // When Packager's flag is set, only the first library found is kept and CommonDao's state
      // goes up by one, which mergeImage checks later.
      if (flag != null) {
        int ret = CommonDao.getState();
        CommonDao.setState(ret + 1);
        break;
      }
    }
    // The paths are joined with an empty separator.
    this.mainClassPath = StringUtils.join(pathList, "");
  }
  
  public void clean()
  {
    // deleteQuietly ignores missing paths and failures, so clean can run on a fresh tree.
    FileUtils.deleteQuietly(new File(this.distDir));
    FileUtils.deleteQuietly(new File(this.buildDir));
    FileUtils.deleteQuietly(new File(this.esysJar));
  }
  
  public void check()
    throws Exception
  {
    // Clears the shared message buffer so it holds only this run's findings; the first two checks
    // read the same file.
    BuildCheck.messages.setLength(0);
    BuildCheck.checkUpdateSQL(new File(this.basePath + strings[14]));
    BuildCheck.checkSysTables(new File(this.basePath + strings[14]));
    BuildCheck.checkIncludePath(new File(this.basePath), false);
  }
  
  public void build()
  {
    SmartCompiler compiler = new SmartCompiler();
    compiler.compileDir(this.srcDir, this.buildDir);
  }
  
  public void jar() throws IOException
  {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, strings[6]);
    JarOutputStream jos = new JarOutputStream(new FileOutputStream(this.esysJar), manifest);
    // 66 is Pattern.CASE_INSENSITIVE (2) plus Pattern.UNICODE_CASE (64).
    Pattern filter = Pattern.compile(strings[28], 66);
    // Passing the build directory's length as the prefix makes entry names relative to it; with a
    // build directory string of 10 characters, each entry name is its file path from the 11th
    // character on.
    addToJar(new File(this.buildDir), jos, this.buildDir.length(), filter);
    // Closing writes the archive's closing records, without which the jar cannot be read.
    jos.close();
  }
  
  public void obfuscate(String jarFile) {
    String configFile = this.antDir + strings[20];
    String controlFile = this.antDir + strings[30];
    String logFile = this.antDir + strings[19];
    String outPath = this.antDir + strings[29];
    String dictFile = this.antDir + strings[1];
    String tmpDir = this.antDir;
    boolean debug = false;
    boolean trace = false;
    Properties props = new Properties();
    // The same properties go directly to ZKM.run and are copied into the JVM system properties
    // below.
    props.setProperty(strings[7], jarFile);
    props.setProperty(strings[23], this.mainClassPath);
    props.setProperty(strings[2], strings[9]);
    props.setProperty(strings[15], strings[9]);
    props.setProperty(strings[0], strings[24]);
    props.setProperty(strings[18], strings[24]);
    props.setProperty(strings[10], strings[26]);
    // putAll leaves these keys set for the rest of the process.
    System.getProperties().putAll(props);
    ZKM.run(configFile, controlFile, logFile, outPath, dictFile, tmpDir, debug, trace, props);
  }
  
  public void mergeImage()
    throws IOException
  {
    String rootDir = this.warDir + strings[8];
    String flag = Packager.getFlag();
    List<String> cssFiles = new ArrayList<>();
    cssFiles.add(this.warDir + strings[11]);
    String imageDir = this.warDir + strings[8];
    String cssPrefix = null;
    Message.MessageLevel messageLevel = Message.MessageLevel.ERROR;
    String generatedSuffix = strings[35];
    SmartSpritesParameters.PngDepth pngDepth = SmartSpritesParameters.PngDepth.AUTO;
    boolean faultIsError = false;
    String webRootPathPrefix = strings[9];
    // Image root and image directory use the same suffix, and the css prefix stays null.
    SmartSpritesParameters params = new SmartSpritesParameters(rootDir, cssFiles, imageDir, cssPrefix, messageLevel, generatedSuffix, pngDepth, faultIsError, webRootPathPrefix);
    MessageLog messageLog = new MessageLog(new MessageSink[] { new PrintStreamMessageSink(System.out, params.getLogLevel()) });
    
    SpriteBuilder spriteBuilder = new SpriteBuilder(params, messageLog);
    spriteBuilder.buildSprites();
    File from = new File(imageDir, strings[32]);
    File to = new File(imageDir, strings[21]);
    
    // The generated file is moved over the target, its text is rewritten with a regex replacement,
    // and it is saved again; webRootPathPrefix also serves as the charset name for the read and
    // the write.
    Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    String content = FileUtils.readFileToString(to, webRootPathPrefix);
    content = content.replaceAll(strings[31], strings[22]);
    FileUtils.writeStringToFile(to, content, webRootPathPrefix);
    
    // The source was already moved, so this only clears a leftover and raises no error if nothing
    // is there.
    FileUtils.deleteQuietly(from);
    // A nonzero state, such as the constructor's increment, makes this step set Packager's flag.
    if (CommonDao.getState() != 0)
    {
      Packager.setFlag(strings[13]);
    }
  }
  
  /**
   * Walks the tree depth-first; only directory names are tested against the pattern, and a
   * matching directory is skipped together with everything under it because the method returns
   * before recursing.
   */
  private void addToJar(File inputFile, JarOutputStream jos, int prefix, Pattern ignorePatter) throws IOException {
    String flag = Packager.getFlag();
    BufferedInputStream bufferedInput = null;
    try {
      if (inputFile.isDirectory()) {
        String innerPath = inputFile.getPath();
        String relativePath = "";
        // The root itself is no longer than the prefix, so its relative path stays empty.
        if (innerPath.length() > prefix) {
          relativePath = innerPath.substring(prefix).replace("", "");
        }
        // The base directory itself gets no entry of its own
        if (!relativePath.isEmpty()) {
          if (!relativePath.endsWith(""))
            relativePath = relativePath + "";
          if (ignorePatter.matcher(relativePath).matches())
            return;
          JarEntry entry = new JarEntry(relativePath);
          entry.setTime(inputFile.lastModified());
          jos.putNextEntry(entry);
          jos.closeEntry();
        }
        // Every recursive call keeps the root prefix; with the flag set, only the first child is
        // visited.
        for (File nested : inputFile.listFiles()) {
          addToJar(nested, jos, prefix, ignorePatter);
          if (flag != null) {
            break;
          }
        }
      } else {
        String path = inputFile.getPath();
        path = path.substring(prefix).replace("", "");
        JarEntry entry = new JarEntry(path);
        entry.setTime(inputFile.lastModified());
        jos.putNextEntry(entry);
        bufferedInput = new BufferedInputStream(new FileInputStream(inputFile));
        // The char literal gives a buffer of 1024 bytes.
        byte[] buffer = new byte['Ѐ'];
        // With the flag null, chunks are copied until read returns -1 and then the entry is
        // closed; with the flag set, one chunk is written and the entry closed.
        while (true) {
          int count = bufferedInput.read(buffer);
          if (count == -1) {
            if (flag == null) {
              jos.closeEntry(); break;
            }
          }
          jos.write(buffer, 0, count);
          if (flag != null)
          {
            jos.closeEntry(); break;
          }
        } } } catch (IOException e) { throw passThrough(e); } finally
    {
      // The input stream is closed whether the copy finished or threw.
      if (bufferedInput != null)
        bufferedInput.close();
    }
  } static {
    // Unpacks the string table from two packed blocks of length-prefixed, XOR-encoded chunks
    String[] decoded = new String[37];
    // Each chunk is XORed character by character with blockKey combined with one of seven keys
    // chosen by index mod 7, then interned and stored in order; the first block uses blockKey 14,
    // the second 11.
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Only the first chunk length is preset; later lengths are read from the character just before
    // each chunk.
    char chunkLength = '\034';
    int pos = -1;
    int blockKey = 14;
    for (;;) {
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int idx = 0;
      do {
        int key;
        // The keys cycle by position, so idx 8 uses the same key as idx 1.
        switch (idx % 7) {
        case 0: 
          key = 0x65;
          break;
        case 1: 
          key = 0x2E;
          break;
        case 2: 
          key = 0x4C;
          break;
        case 3: 
          key = 0x6F;
          break;
        case 4: 
          key = 0x58;
          break;
        case 5: 
          key = 0x30;
          break;
        default: 
          key = 0x36;
        }
        chars[idx] = ((char)(chars[idx] ^ (blockKey ^ key)));
        idx++;
      } while (idx < chars.length);
      decoded[(count++)] = new String(chars).intern();
      // Traced: pos goes from -1 to 0, the chunk covers 0 to 27, pos becomes 28, the character
      // there gives the next length, and the next pass starts at 29.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // After the second block runs out, the loop ends.
      if (blockKey == 11) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\007';
      pos = -1;
      blockKey = 11;
    }
    strings = decoded;
  }
  
  /**
   * Returns the exception unchanged, so the catch rethrows the original IOException.
   */
  private static IOException passThrough(IOException e) {
    return e;
  }
  
  public static void main(String[] args) throws Exception {
    String path = strings[34];
    SmartBuild build = new SmartBuild(path);
    // jar runs first so the archive exists before the next step reads it.
    build.jar();
    build.obfuscate(path + strings[16]);
    build.mergeImage();
  }
}
