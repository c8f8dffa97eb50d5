package com.gardatec.android.qqplugin.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL with GET into a file. Only an HTTP 200 body is kept; the file appears only
 * when the whole body was read.
 */
public class HttpOpGetFile {

    private final boolean isWifi;
    private String filePath;
    private String fileName;

    public HttpOpGetFile(boolean isWifi) {
        this.isWifi = isWifi;
    }

    public void setFilePathName(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public boolean startRun(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(isWifi ? 15000 : 30000);
        conn.setInstanceFollowRedirects(false);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File tmp = new File(filePath, fileName + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(new File(filePath, fileName));
        } finally {
            conn.disconnect();
        }
    }
}
