/*
 * Sends and fetches data over HTTP using HttpURLConnection and commons-io. uploadFile builds a
 * multipart body by hand: addFormField writes one part per map entry, then the file part header,
 * the raw file bytes straight onto the connection stream, and a closing boundary; the response
 * body is read only on status 200. downloadFile and getString hand the work to commons-io, and
 * mapToString URL-encodes keys and values into one string. Header texts, charset names and
 * messages come from a string table decoded at class load, and a single boundary made at class
 * load serves every upload.
 */
package cn.com.quaralio.util;

import cn.com.quaralio.common.ValueUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class HttpUtils {
    /**
     * Holds 19 entries, filled by the static block below.
     */
    private static final String[] strings;

    // Builds the string table from the two encoded blocks
    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 14;
        int pos = -1;
        int key = 77;
        boolean lastPart = false;
        // Each chunk is decoded with the current key, and the char after it sets the next chunk's
        // length; after the first block, the loop moves once to the second block with a new length
        // and key.
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '&';
            pos = -1;
            key = 58;
            lastPart = true;
        }
        strings = decoded;
    }
    /**
     * Both read the table, so they must stay below the block that fills it.
     */
    private static final String LINE_FEED = strings[6];
    private static final String CHARSET = strings[11];
    private static String boundary;

    static {
        // Built once from the load time wrapped in two copies of strings[3]; every upload in the
        // JVM uses this same boundary.
        boundary = HttpUtils.strings[3] + System.currentTimeMillis() + HttpUtils.strings[3];
    }

    /**
     * Same XOR scheme as its counterpart in GenVerifyCode but with its own seven masks; part must
     * be non-empty because the do-while reads chars[0] first.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns the response lines joined with no line breaks, or an empty string after any
     * IOException, including a non-200 status, which is printed rather than passed on. Each params
     * value is read through ValueUtils.getString before becoming a form field.
     */
    public static String uploadFile(File uploadFile, String requestURL, Map<String, Object> params) {
        String response = "";
        HttpURLConnection httpConn = null;
        PrintWriter writer = null;
        try {
            URL url = new URL(requestURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);    // indicates POST method
            httpConn.setDoInput(true);
            httpConn.setRequestProperty(HttpUtils.strings[4], HttpUtils.strings[12] + boundary);
            httpConn.setRequestProperty(HttpUtils.strings[15], HttpUtils.strings[8]);
            OutputStream outputStream = httpConn.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(outputStream, HttpUtils.strings[11]), true);
            if (params != null) {
                Set<String> keys = params.keySet();
                Iterator<String> it = keys.iterator();
                String key = null;
                while (it.hasNext()) {
                    key = it.next();
                    String value = ValueUtils.getString(params, key);
                    addFormField(writer, key, value);
                }
            }
            String fileName = uploadFile.getName();
            writer.append(HttpUtils.strings[7] + boundary).append(LINE_FEED);
            writer.append(HttpUtils.strings[17] + HttpUtils.strings[16] + HttpUtils.strings[2] + fileName + "").append(LINE_FEED);
            // guessContentTypeFromName returns null for names it does not recognise, and the
            // concatenation then writes the text null.
            writer.append(HttpUtils.strings[0] + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
            writer.append(HttpUtils.strings[5]).append(LINE_FEED);
            writer.append(LINE_FEED);
            // PrintWriter autoflush acts only on println, so this explicit flush is what puts the
            // part headers on the stream before the raw file bytes written directly below.
            writer.flush();
            FileInputStream inputStream = new FileInputStream(uploadFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            inputStream.close();
            writer.append(LINE_FEED);
            writer.flush();

            //End of multipart/form-data.
            writer.append(LINE_FEED).flush();
            // The final delimiter carries strings[7] on both sides of the boundary, which marks
            // the end of the multipart body.
            writer.append(HttpUtils.strings[7] + boundary + HttpUtils.strings[7]).append(LINE_FEED);
            // Closing the writer also closes the request stream, ending the body before the status
            // is read.
            writer.close();
            // checks server's status code first
            int status = httpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), HttpUtils.strings[11]));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response += line;
                }
                reader.close();
                httpConn.disconnect();
            } else {
                // Caught just below, so the caller sees an empty string, not this exception.
                throw new IOException(HttpUtils.strings[9] + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 通过url地址下载文件到本地
     *
     * @param urlAdr    给出URL地址参数
     * @param localPath 文件本地存储路径地址
     */
    public static void downloadFile(String urlAdr, java.io.File localPath) {
        // copyURLToFile creates missing parent folders and overwrites an existing file; failures
        // are only printed.
        try {
            URL url = new URL(urlAdr);
            org.apache.commons.io.FileUtils.copyURLToFile(url, localPath);
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one part: a boundary line, a disposition line holding the field name, the header from
     * strings[14], a blank line, then the value.
     */
    private static void addFormField(Writer writer, String name, String value) throws IOException {
        writer.append(HttpUtils.strings[7] + boundary).append(LINE_FEED);
        writer.append(HttpUtils.strings[17] + name + "").append(LINE_FEED);
        writer.append(HttpUtils.strings[14]).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Writes a single header line made of the name, the separator from strings[10] and the value.
     */
    private static void addHeaderField(Writer writer, String name, String value) throws IOException {
        writer.append(name + HttpUtils.strings[10] + value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Reads the whole body in the charset named by strings[13]; on failure it logs the URL and
     * returns null.
     */
    public static String getString(String url) {
        try {
            return IOUtils.toString(new URL(url), HttpUtils.strings[13]);
        } catch (IOException e) {
            Log.error(HttpUtils.strings[18] + url, e);
        }
        return null;
    }

    /**
     * map must not be null. Null keys or values become empty text, everything else is URL-encoded
     * in the charset from strings[11], and an unsupported charset is rethrown unchecked.
     */
    public static String mapToString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : map.keySet()) {
                if (sb.length() > 0) {
                    sb.append("");
                }
                Object value = map.get(key);

                String keyEscaped = null;
                if (key != null) {
                    keyEscaped = URLEncoder.encode(key, HttpUtils.strings[11]);
                } else {
                    keyEscaped = "";
                }
                sb.append(keyEscaped).append("");

                String valueEscaped = null;
                if (value != null) {
                    valueEscaped = URLEncoder.encode(String.valueOf(value), HttpUtils.strings[11]);
                } else {
                    valueEscaped = "";
                }
                sb.append(valueEscaped);
            }
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(HttpUtils.strings[1], ex);
        }
        return sb.toString();
    }
}
