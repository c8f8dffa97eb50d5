// Stand-in for the host app's plug-in SDK (not this project's code): hands the plug-in the channel
// to the host, and plays the host's side of it for the commands this plug-in sends:
//   "location"  -> province and city, from the JVM settings buscard.province / buscard.city
//                  (defaults 广东省 / 深圳市);
//   "getQrCode" -> writes a small PNG (imgsize pixels square, margin pixels of white border, a
//                  pattern made from the share link; it is not a scannable code) to the cache
//                  folder and answers its path under "path".
// Other commands have no answer (null).
package com.tencent.mobileqq.pluginsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PluginInterfaceHelper {

    public interface OnPluginInterfaceLoadedListener {
        void onPluginInterfaceLoaded(PluginInterface pluginInterface);
    }

    /** The channel is handed over on the main thread, as the host does once it is bound. */
    public static void getPluginInterface(Context context, final OnPluginInterfaceLoadedListener listener) {
        final PluginInterface host = new HostInterface(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPluginInterfaceLoaded(host);
                }
            }
        });
    }

    private static class HostInterface implements PluginInterface {
        private final Context mContext;

        HostInterface(Context context) {
            mContext = context;
        }

        @Override
        public Bundle transfer(String cmd, Bundle request) {
            String command = request != null ? request.getString("cmd") : null;
            if ("location".equals(command)) {
                Bundle result = new Bundle();
                result.putString("province", System.getProperty("buscard.province", "广东省"));
                result.putString("city", System.getProperty("buscard.city", "深圳市"));
                return result;
            }
            if ("getQrCode".equals(command)) {
                String link = request.getString("sharelink", "");
                int size = request.getInt("imgsize", 200);
                int margin = request.getInt("margin", 0);
                try {
                    File file = new File(mContext.getCacheDir(), "qrcode_" + Integer.toHexString(link.hashCode()) + ".png");
                    writePng(file, size, margin, link);
                    Bundle result = new Bundle();
                    result.putString("path", file.getAbsolutePath());
                    return result;
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public void transferAsync(String cmd, final Bundle request, final RemoteResultCallback callback) {
            final Bundle result = transfer(cmd, request);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCallback(result);
                    }
                }
            });
        }
    }

    /** An 8-bit grey PNG: a 21x21 grid of black and white cells taken from SHA-256 of the text. */
    static void writePng(File file, int size, int margin, String text) throws IOException {
        size = Math.max(size, 1);
        margin = Math.max(0, Math.min(margin, (size - 1) / 2));
        int cells = 21;
        boolean[] bits = new boolean[cells * cells];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] block = new byte[0];
            for (int i = 0; i < bits.length; i++) {
                if (i % 256 == 0) {
                    sha.update(text.getBytes(StandardCharsets.UTF_8));
                    sha.update((byte) (i / 256));
                    block = sha.digest();
                }
                int bit = i % 256;
                bits[i] = ((block[bit / 8] >> (bit % 8)) & 1) != 0;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        int inner = size - 2 * margin;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean black = false;
                if (x >= margin && y >= margin && x < margin + inner && y < margin + inner) {
                    int cx = (x - margin) * cells / inner;
                    int cy = (y - margin) * cells / inner;
                    black = bits[cy * cells + cx];
                }
                raw.write(black ? 0 : 255);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
        deflater.write(raw.toByteArray());
        deflater.close();

        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeInt(size);
        header.writeInt(size);
        header.write(new byte[] {8, 0, 0, 0, 0});

        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            writeChunk(out, "IHDR", ihdr.toByteArray());
            writeChunk(out, "IDAT", idat.toByteArray());
            writeChunk(out, "IEND", new byte[0]);
        } finally {
            out.close();
        }
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
