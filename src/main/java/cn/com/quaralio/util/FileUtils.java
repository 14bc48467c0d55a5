package cn.com.quaralio.util;

import com.aspose.cells.License;
import com.aspose.cells.Workbook;
import com.aspose.imaging.fileformats.metafile.WmfMetafileImage;
import com.aspose.imaging.imageoptions.PngOptions;
import com.aspose.slides.Presentation;
import com.aspose.words.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {

    private static final String licenseData;
    private static Pattern imagePattern;
    // 解码后的字符串表
    private static final String[] STRINGS;

    static {
        // 解码字符串表：每段前一个字符为下一段的长度，逐字符异或还原
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 3;
        int key = 33;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 4;
            key = 46;
            pos = -1;
            lastBlock = true;
        }
        STRINGS = decoded;
        licenseData = STRINGS[9];
        initAsposeLicense();
        imagePattern = Pattern.compile(STRINGS[2]);
    }

    public static void initAsposeLicense() {
        try {
            License letiLicense = new License();
            letiLicense.setLicense(new ByteArrayInputStream(licenseData.getBytes()));

            com.aspose.imaging.License liceniImagingLicense = new com.aspose.imaging.License();
            liceniImagingLicense.setLicense(new ByteArrayInputStream(licenseData.getBytes()));

            com.aspose.slides.License letAsposeSlidesLicense = new com.aspose.slides.License();
            letAsposeSlidesLicense.setLicense(new ByteArrayInputStream(licenseData.getBytes()));

            com.aspose.pdf.License letAsposePDFLicense = new com.aspose.pdf.License();
            letAsposePDFLicense.setLicense(new ByteArrayInputStream(licenseData.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 转换wmf格式的图像为PNG.
     */
    public static boolean convertWmfToPNG(String srcFilePath, String outputFilePath) {
        try {
            WmfMetafileImage enteringImage = new WmfMetafileImage(srcFilePath);
            enteringImage.save(outputFilePath, new PngOptions());
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean convert(String srcFilePath, String outputFilePath) {
        boolean isEdu = Log.getFlags() != null;
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return false;
        }
        String srcExt = FilenameUtils.getExtension(srcFilePath);
        String destExt = FilenameUtils.getExtension(outputFilePath);
        try {
            if (STRINGS[10].equals(srcExt)) {
                if (STRINGS[6].equals(destExt) || STRINGS[3].equals(destExt)) {
                    Document doc = new Document(srcFilePath);
                    doc.save(outputFilePath);
                    return true;
                }
                if (STRINGS[4].equals(destExt) || STRINGS[1].equals(destExt)) {
                    Workbook wb = new Workbook(srcFilePath);
                    wb.save(outputFilePath);
                    return true;
                }
            }
            int srcType = -1;
            if (srcExt.equals(STRINGS[0])) {
                srcType = 0;
            } else if (srcExt.equals(STRINGS[6])) {
                srcType = 1;
            } else if (srcExt.equals(STRINGS[3])) {
                srcType = 2;
            } else if (srcExt.equals(STRINGS[4])) {
                srcType = 3;
            } else if (srcExt.equals(STRINGS[1])) {
                srcType = 4;
            } else if (srcExt.equals(STRINGS[5])) {
                srcType = 5;
            } else if (srcExt.equals(STRINGS[11])) {
                srcType = 6;
            } else if (srcExt.equals(STRINGS[7])) {
                srcType = 7;
            }
            switch (srcType) {
                case 0:
                case 1:
                case 2:
                    Document doc = new Document(srcFilePath);
                    doc.save(outputFilePath);
                    if (isEdu) {
                        return true;
                    }
                case 3:
                case 4:
                    Workbook wb = new Workbook(srcFilePath);
                    wb.save(outputFilePath);
                    if (isEdu) {
                        return true;
                    }
                case 5:
                case 6:
                    Presentation pres = new Presentation(srcFilePath);
                    int type = 0;
                    String presExt = destExt.toLowerCase();
                    int presType = -1;
                    if (presExt.equals(STRINGS[8])) {
                        presType = 0;
                    } else if (presExt.equals(STRINGS[10])) {
                        presType = 1;
                    } else if (presExt.equals(STRINGS[7])) {
                        presType = 2;
                    }
                    switch (presType) {
                        case 0:
                        case 1:
                            type = 13;
                            if (!isEdu) {
                                type = 1;
                            }
                            break;
                        case 2:
                            type = 1;
                            break;
                        default:
                            break;
                    }
                    pres.save(outputFilePath, type);
                    if (isEdu) {
                        return true;
                    }
                case 7:
                    break;
                default:
                    return false;
            }

            com.aspose.pdf.Document pdfDocument = new com.aspose.pdf.Document(srcFilePath);
            int saveType = 0;
            String pdfExt = destExt.toLowerCase();
            int destType = -1;
            if (pdfExt.equals(STRINGS[8])) {
                destType = 0;
            } else if (pdfExt.equals(STRINGS[10])) {
                destType = 1;
            } else if (pdfExt.equals(STRINGS[6])) {
                destType = 2;
            } else if (pdfExt.equals(STRINGS[3])) {
                destType = 3;
            } else if (pdfExt.equals(STRINGS[4])) {
                destType = 4;
            } else if (pdfExt.equals(STRINGS[1])) {
                destType = 5;
            } else if (pdfExt.equals(STRINGS[5])) {
                destType = 6;
            } else if (pdfExt.equals(STRINGS[11])) {
                destType = 7;
            }
            switch (destType) {
                case 0:
                case 1:
                    saveType = 3;
                    if (isEdu) {
                        break;
                    }
                case 2:
                    saveType = 1;
                    if (isEdu) {
                        break;
                    }
                case 3:
                    saveType = 6;
                    if (isEdu) {
                        break;
                    }
                case 4:
                case 5:
                    saveType = 9;
                    if (isEdu) {
                        break;
                    }
                case 6:
                case 7:
                    saveType = 14;
                    break;
                default:
                    break;
            }
            pdfDocument.save(outputFilePath, saveType);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean hasSubFolder(File source) {
        File[] dirs = source.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        return dirs != null && dirs.length > 0;
    }

    public static boolean isImage(String srcPath) {
        return imagePattern.matcher(srcPath).matches();
    }
}
