/*
 * Loads the card script asset cardjs.enc from a plugin path, decrypts it, caches it and then asks
 * the engine to initialise. run reads the asset fully into memory through a plugin context, turns
 * the bytes into a string with JsonUtils.encodeBytes and passes that to CryptoServiceImpl.DES. It
 * then stores the result in BusCardJsCache. When the cache ends up holding a script, a
 * CardJsReadyRunnable is posted to the main thread. requestInit on the interface's engine runs in
 * every case, even after a read failure.
 */
package com.tencent.mobileqq.buscard;

import android.content.Context;

import com.gardatec.android.qqplugin.cache.BusCardJsCache;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.ByteArrayUtil;
import com.gardatec.android.qqplugin.util.JsonUtils;
import com.gardatec.android.qqplugin.util.MainThreadHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import tencent.com.nfcsec.CryptoServiceImpl;

class CardJsLoader implements Runnable {
    final BuscardAppInterface appInterface;
    final String pluginPath;

    CardJsLoader(BuscardAppInterface appInterface1, String pluginPath1) {
        super();
        this.appInterface = appInterface1;
        this.pluginPath = pluginPath1;
    }

    @Override
    public void run() {
        // The wrapper takes the singleton's application together with pluginPath, and the asset
        // below is opened through it.
        Context cardPluginContext = new PluginContextWrapper(BuscardAppInterface.getInstance().getApplication(), this.pluginPath);
        byte[] decryptedCardJs = null;
        try {
            InputStream rawInputStream = cardPluginContext.getAssets().open("cardjs.enc");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1, so an asset of any length is
            // collected whole.
            while (true) {
                int readCount = rawInputStream.read(buffer);
                if (readCount == -1) {
                    break;
                }
                outStream.write(buffer, 0, readCount);
            }
            byte[] encrypted = outStream.toByteArray();
            String base64Str = JsonUtils.encodeBytes(encrypted);
            decryptedCardJs = CryptoServiceImpl.getInstance().DES(0, base64Str.getBytes(Charset.defaultCharset()),
                    1);
            outStream.close();
            rawInputStream.close();
        } catch (IOException e) {
            // An IOException leaves decryptedCardJs null, so caching is skipped but requestInit
            // below still runs.
            ReportManager.getInstance().reportError(e, "BuscardAppInterface read raw file failed;", null);
        }

        if (decryptedCardJs != null) {
            // drop the last byte of the decrypted data
            byte[] base64Decoded = new byte[decryptedCardJs.length - 1];
            System.arraycopy(decryptedCardJs, 0, base64Decoded, 0, decryptedCardJs.length - 1);
            BusCardJsCache.obtainInstance().sumChars(ByteArrayUtil.bytesToString(base64Decoded));

            // Only a non-null cached script triggers the main-thread callback, which receives this
            // loader.
            if (BusCardJsCache.obtainInstance().getCardJs() != null) {
                MainThreadHandler.getHandler().post(new CardJsReadyRunnable(this));
            }
        }
        this.appInterface.mInitEngine.requestInit();
    }
}
