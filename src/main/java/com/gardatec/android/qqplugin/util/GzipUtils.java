/*
 * Decompresses gzip data and returns its text as a String, or null on empty, oversized or
 * unreadable input. The byte-array form does the work, and the String form converts its argument
 * to bytes with the default charset and passes them on.
 */
package com.gardatec.android.qqplugin.util;

import android.util.Log;

import com.gardatec.android.qqplugin.report.BuscardReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    private static final String TAG = "GzipUtils";

    /**
     * The cap is 1,048,576 bytes and applies to the compressed input only, not to the unpacked
     * output.
     */
    private static final int MAX_INPUT_BUF_SIZE = 1024 * 1024;

    public static String unZip(byte[] input) {
        String szResult = null;

        // Null, empty and over-cap input are logged and return null without being read.
        if (null == input || 0 == input.length) {
            BuscardReport.getInstance().upToRDM(TAG, "unZip(byte[]) input param error");
            return szResult;
        }

        // 防止异常输入，解压缩超大数据导致内存不足
        if (input.length > MAX_INPUT_BUF_SIZE) {
            BuscardReport.getInstance().upToRDM(TAG, "unZip(byte[]) input param is too large");
            return szResult;
        }

        String data;
        try {
            GZIPInputStream inZipStream = new GZIPInputStream(
                    new ByteArrayInputStream(input));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] tempBuf = new byte[1024];
            int iLen;

            // Reads in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            do {
                iLen = inZipStream.read(tempBuf);
                if (-1 == iLen) {
                    break;
                }

                baos.write(tempBuf, 0, iLen);
            } while (true);

            // The unpacked bytes are decoded as GBK.
            data = new String(baos.toByteArray(), "GBK");
            baos.close();
            inZipStream.close();

            // The GBK text is encoded and then decoded again with the platform default charset.
            szResult = new String(data.getBytes(), Charset.defaultCharset());

        } catch (IOException e) {

            e.printStackTrace();

            // 输出异常日志。
            Log.i("CardJs", String.valueOf(e.getMessage()));

            BuscardReport.getInstance().upToRDM(TAG, e, "unZip catch exp");
        }

        // On an IOException the streams are not closed here, and the result stays null.
        return szResult;
    }

    public static String unZip(String szInput) {
        return unZip(szInput.getBytes());
    }
}
