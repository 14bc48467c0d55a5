/*
 * Builds a plugin package on a background thread, then notifies a site with an HTTP GET that
 * carries the URL-encoded package path. run reads the shared PluginDao counter, builds with a
 * fresh timestamp, and on success logs and requests the notification URL. All text it uses comes
 * from STRINGS, which the static block fills once at class load through decode.
 */
package cn.com.quaralio.plugin;

import cn.com.quaralio.tools.build.BuildHelper;
import cn.com.quaralio.util.HttpUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;

class PackageTask extends Thread {

    PackageTask(PluginController controller, String webRoot, String plugins, String siteURL) {
        this.controller = controller;
        this.webRoot = webRoot;
        this.plugins = plugins;
        this.siteURL = siteURL;
    }

    @Override
    public void run() {
        // The counter is read before the build so that, when the notification fails, a nonzero
        // value ends the thread quietly instead of logging an error.
        int n = PluginDao.getCounter();
        String timeStamp = StringUtils.getTimeStamp();
        String pluginFilePath = BuildHelper.createPackage(STRINGS[5], webRoot, plugins, timeStamp);
        // A null path means the build produced nothing, so control falls through to the error log.
        if (pluginFilePath != null) {
            try {
                String packagePath = STRINGS[4] + pluginFilePath;
                String requestURL = siteURL + STRINGS[2] + URLEncoder.encode(packagePath, STRINGS[3]);
                Log.info(STRINGS[1] + requestURL);
                HttpUtils.getString(requestURL);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
                // Only a zero counter lets an IOException reach Log.error below.
                if (n != 0) {
                    return;
                }
            }
        }
        Log.error(STRINGS[0]);
    }
    private final PluginController controller;
    private final String webRoot;
    private final String plugins;
    private final String siteURL;
    private static final String[] STRINGS;

    static {
        // Length-prefixed chunks, each XOR-masked; two encoded parts with different keys
        String[] ss = new String[6];
        int i = 0;
        String encoded = "";
        int key = 108;
        char chunkLength = '\b';
        boolean lastPart = false;
        int p = -1;
        // Each pass decodes chunkLength characters after p into the next slot, then reads the
        // following char as the next chunk's length; when the first part runs out, the second part
        // restarts with its own key and first length.
        while (true) {
            ss[i++] = decode(encoded.substring(++p, p + chunkLength), key);
            if ((p += chunkLength) < encoded.length()) {
                chunkLength = encoded.charAt(p);
            } else if (!lastPart) {
                encoded = "";
                key = 65;
                chunkLength = '-';
                p = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        STRINGS = ss;
    }

    private static String decode(String chunk, int key) {
        char[] c = chunk.toCharArray();
        for (int j = 0; j < c.length; j++) {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 116;
                    break;
            }
            // XOR with the same key^mask restores the char; with key 108, position 0 uses 108^76 =
            // 32 and position 9 (9 % 7 = 2) uses 108^104 = 4.
            c[j] = (char) (c[j] ^ (key ^ mask));
        }
        return new String(c).intern();
    }
}
