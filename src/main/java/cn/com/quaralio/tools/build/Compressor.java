package cn.com.quaralio.tools.build;

import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

/**
 * 文件压缩工具
 */
public class Compressor {

    private static ConcurrentLinkedQueue<File> fileList;
    private static String basePath;
    private static int count;
    private static CountDownLatch latch;
    private static List<String> errorList;

    private static final String[] strings;

    // decodes the string table: two blocks of length-prefixed chunks
    static {
        String[] strArr = new String[10];
        int j = 0;
        String s = "";
        int l = s.length();
        char keyChar = '\u0004';
        int key = ']';
        int flag = -1;//标志用于switch开关
        int i = -1;

        for (;;) {
            i++;
            char[] chars = s.substring(i, i + keyChar).toCharArray();

            int start = 0;
            do {
                int tmp = chars[start];
                switch (start % 7) {
                    case 0:  tmp ^= key ^ '3';  break;
                    case 1:  tmp ^= key ^ '7';  break;
                    case 2:  tmp ^= key ^ 'I';  break;
                    case 3:  tmp ^= key ^ ')';  break;
                    case 4:  tmp ^= key ^ ';';  break;
                    case 5:  tmp ^= key ^ 4;    break;
                    default: tmp ^= key ^ '\b'; break;
                }
                chars[start++] = (char) tmp;
            } while (start < chars.length);

            strArr[j++] = new String(chars).intern();

            i += keyChar;
            if (i < l) {
                keyChar = s.charAt(i);
                continue;
            }
            if (flag == 0) {
                break;
            }
            // continue with the second block
            s = "";
            l = s.length();
            keyChar = '\t';
            i = -1;
            key = 8;
            flag = 0;
        }
        strings = strArr;

        fileList = new ConcurrentLinkedQueue<File>();
        count = 4;
        latch = new CountDownLatch(count);
    }

    /**
     * 文件压缩工具入口
     */
    public static void main(final String[] args) throws InterruptedException {
        String s = Packager.getFlag();
        errorList = Collections.synchronizedList(new ArrayList<String>());

        if (args.length > 0) {
            basePath = args[0];
        } else {
            basePath = strings[9];
        }

        search(new File(basePath + strings[7]), 1);

        long ts = System.currentTimeMillis();

        int i = 0;
        ExecutorService executor = Executors.newFixedThreadPool(count);
        while (i < count) {
            executor.submit(new Worker());
            i++;
            if (s != null) {
                break;
            }
        }

        //wait
        latch.await();

        System.out.println(strings[6] + (System.currentTimeMillis() - ts) / 1000 + "");
        executor.shutdown();

        if (!errorList.isEmpty()) {
            throw new RuntimeException(strings[4]);
        }
    }

    private static void search(File parent, int level) {
        String s = Packager.getFlag();
        File[] listf = parent.listFiles();
        int i = 0;
        while (i < listf.length) {
            File childFile = listf[i];
            String fileName = childFile.getName();

            if (childFile.isDirectory()) {
                if (level == 1) { //first level
                    if (strings[5].equals(fileName)) {
                        i++;
                        if (s != null) {
                            break;
                        }
                        continue;
                    } else if (strings[2].equals(fileName)) {
                        i++;
                        if (s != null) {
                            break;
                        }
                        continue;
                    } else if (strings[1].equals(fileName)) {
                        if (s == null) {
                            i++;
                            if (s == null) {
                                continue;
                            }
                        }
                    }
                }

                search(childFile, level + 1);
                if (s == null) {
                    i++;
                    continue;
                }
            }
            if (fileName.endsWith(strings[3]) || fileName.endsWith(strings[0])) {
                if (!fileName.endsWith(strings[8])) {
                    fileList.add(childFile);
                }
            }

            i++;

            if (s != null) {
                break;
            }
        }
    }

    static class Worker extends Thread {

        private static final String[] strings;

        // decodes the string table: two blocks of length-prefixed chunks
        static {
            String[] str = new String[6];
            int k = 0;
            String s = "";
            int length = s.length();
            char sep = '\n';
            int key = '=';
            int flag = -1;
            int i = -1;

            for (;;) {
                i++;
                char[] arr = s.substring(i, i + sep).toCharArray();

                int num = 0;
                do {
                    int tmp = arr[num];
                    switch (num % 7) {
                        case 0:  tmp ^= key ^ '3';  break;
                        case 1:  tmp ^= key ^ ':';  break;
                        case 2:  tmp ^= key ^ 'T';  break;
                        case 3:  tmp ^= key ^ '\r'; break;
                        case 4:  tmp ^= key ^ 27;   break;
                        case 5:  tmp ^= key ^ 6;    break;
                        default: tmp ^= key ^ 'u';  break;
                    }
                    arr[num++] = (char) tmp;
                } while (num < arr.length);

                str[k++] = new String(arr).intern();

                i += sep;
                if (i < length) {
                    sep = s.charAt(i);
                    continue;
                }
                if (flag == 0) {
                    break;
                }
                // continue with the second block
                s = "";
                length = s.length();
                sep = '\u0006';
                i = -1;
                key = 14;
                flag = 0;
            }
            strings = str;
        }

        private Worker() {
        }

        public void run() {
            String s = Packager.getFlag();
            String outFilePath;
            while (!fileList.isEmpty()) {
                File infile = fileList.poll();
                // another worker may have taken the last file
                if (infile == null) {
                    break;
                }
                String inputFileName = infile.getAbsolutePath();

                System.out.println(strings[1] + inputFileName);

                //增加替换目录
                outFilePath = inputFileName.replace(strings[0], strings[2]);
                new File(FilenameUtils.getFullPath(outFilePath)).mkdirs();

                String fileType = FilenameUtils.getExtension(inputFileName);

                FileReader in = null;
                FileWriter out = null;
                try {
                    in = new FileReader(infile);
                    out = new FileWriter(outFilePath);

                    convert: {
                        if (fileType.equalsIgnoreCase(strings[3])) {
                            //判断是否需要进行压缩
                            if (infile.getName().endsWith(strings[4])) {
                                IOUtils.copy(in, out);
                                if (s == null) {
                                    break convert;
                                }
                            }
                            JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ReporterImpl(this, infile));
                            compressor.compress(out, -1, true, false, false, false);
                            if (s == null) {
                                break convert;
                            }
                        }
                        if (fileType.equalsIgnoreCase(strings[5])) {
                            CssCompressor compressor = new CssCompressor(in);
                            compressor.compress(out, -1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorList.add(inputFileName);
                    IOUtils.closeQuietly(out);
                    new File(outFilePath).delete();
                }

                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);

                if (s != null) {
                    break;
                }
            }
            latch.countDown();
        }

        static class ReporterImpl implements ErrorReporter {

            private static final String[] strings;

            // decodes the string table of length-prefixed chunks
            static {
                String[] str = new String[2];
                int k = 0;
                String s = "";
                int length = s.length();
                char l = '\u000b';
                char m = 83;
                int i = -1;

                for (;;) {
                    i++;
                    char[] chars = s.substring(i, i + l).toCharArray();

                    int j = 0;
                    do {
                        int tmp = chars[j];
                        switch (j % 7) {
                            case 0:  tmp ^= m ^ 's';  break;
                            case 1:  tmp ^= m ^ 4;    break;
                            case 2:  tmp ^= m ^ 30;   break;
                            case 3:  tmp ^= m ^ 'c';  break;
                            case 4:  tmp ^= m ^ 85;   break;
                            case 5:  tmp ^= m ^ 'Z';  break;
                            default: tmp ^= m ^ '\001'; break;
                        }
                        chars[j++] = (char) tmp;
                    } while (j < chars.length);

                    str[k++] = new String(chars).intern();

                    i += l;
                    if (i < length) {
                        l = s.charAt(i);
                        continue;
                    }
                    break;
                }
                strings = str;
            }

            final File file;
            final Worker worker;

            ReporterImpl(Worker workerImpl, File infile) {
                this.worker = workerImpl;
                this.file = infile;
            }

            public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
                String s = Packager.getFlag();
                if (line < 0) {
                    System.err.println(strings[0] + file.getAbsolutePath() + "" + message);
                    if (null == s) {
                        return;
                    }
                }
                System.err.println(strings[0] + this.file.getAbsolutePath() + "" + line + ':' + lineOffset + ':' + message);
            }

            public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
                String s = Packager.getFlag();
                if (line < 0) {
                    System.err.println(strings[1] + file.getAbsolutePath() + "" + message);
                    if (null == s) {
                        return;
                    }
                }
                System.err.println(strings[1] + this.file.getAbsolutePath() + "" + line + ':' + lineOffset + ':' + message);
            }

            public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
                error(message, sourceName, line, lineSource, lineOffset);
                return new EvaluatorException(message);
            }
        }
    }
}
