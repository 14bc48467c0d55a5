/*
 * Downloads a plugin archive from a URL into the temp directory and installs it away from the
 * request thread. run names the file after the URL's last slash-separated segment and downloads
 * it. It passes the file's path to the controller's PluginManager.allInOne in non-batch mode,
 * restarts the service named by the result's data on success, then deletes the file.
 */
package cn.com.quaralio.plugin;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.util.HttpUtils;
import cn.com.quaralio.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

class PluginUpdateTask implements Runnable {

    final String url;
    final PluginController controller;

    PluginUpdateTask(PluginController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void run() {
        String[] strs = url.split("/");
        // getName also strips any backslash-separated prefix, so the file lands directly in the
        // temp directory.
        String fileName = FilenameUtils.getName(strs[strs.length - 1]);
        File dest = new File(FileUtils.getTempDirectory(), fileName);

        Log.info(INFO_PREFIX + url);

        HttpUtils.downloadFile(url, dest);
        try {
            ResultInfo info = controller.getPluginManager().allInOne(dest.getAbsolutePath(), false);
            if (info.getCode() == 0 && info.getData() != null) {
                controller.getPluginManager().restartService(info.getData().toString());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        FileUtils.deleteQuietly(dest);
    }

    private static final String INFO_PREFIX;

    static {
        // XOR-masked literal
        char[] c = "\u6b2b\u571b\u4e00\u8f59\u66fe\u65be\u5363\uff52".toCharArray();
        // Runs once at class load; each char is XORed with 30^mask, the mask cycling over seven
        // values by position, so position 0 uses 30^86 = 72.
        for (int i = 0; i < c.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 120;
                    break;
            }
            c[i] = (char) (c[i] ^ (30 ^ mask));
        }

        INFO_PREFIX = new String(c).intern();
    }
}
