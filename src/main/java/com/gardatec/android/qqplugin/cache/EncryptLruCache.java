/*
 * Combines an in-memory LRU object cache with shared preferences, so that string values survive
 * restarts. Each value is stored next to a sign kept under the md5Hex of its key, and it is
 * optionally encrypted. The encryption and sign key indices are derived once, in the constructor,
 * from device identifiers. If those identifiers change, the indices change too, and earlier
 * entries may fail the sign check. Reads look in memory first and then check the stored sign
 * before returning or decrypting; writes update memory and preferences together. The class also
 * sets up a bitmap memory cache and disk caches under the app's cache directory.
 */
package com.gardatec.android.qqplugin.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.File;
import java.net.URLEncoder;

public class EncryptLruCache
{

    /**
     * Lazy singleton: the context from the first call is kept for the life of the process, and
     * contexts passed later are ignored.
     */
    public static synchronized EncryptLruCache getInstance( Context context)
    {
        if (instance == null) {
            instance = new EncryptLruCache(context);
        }
        return instance;
    }


    // The constructor.
    private EncryptLruCache( Context context) {
        this.context = context;
        // The bitmap budget is one eighth of the maximum heap, counted in bytes; a 256 MB heap
        // gives a 32 MB budget.
        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        int i = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(i) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Every object counts as 1, so this cache holds up to 5000 entries whatever their size.
        objectCache = new LruCache<String, Object>(5000) {
            @Override
            protected int sizeOf(String key, Object object) {
                return 1;
            }
        };
        // Init disk cache.
        try {
            // Directory names are resolved through getCacheFile, so they land on external storage
            // when it is available and in the internal cache directory otherwise.
            java.io.File bitmapPath = getCacheFile("bitmap") ;
            java.io.File objectPath = getCacheFile("object") ;
            java.io.File strPath = getCacheFile("string") ;
            if (!bitmapPath.exists()) {
                bitmapPath.mkdirs();
            }
            if (!strPath.exists()) {
                strPath.mkdirs();
            }

            if (!objectPath.exists()) {
                objectPath.mkdirs();
            }

            // Both disk caches use version 1, one value per entry and a 10485760-byte limit. If
            // open throws, the error is reported and the disk cache fields stay null.
            bitmapDiskCache=DiskLruCache.open(bitmapPath, 1, 1, 10485760L);
            objectDiskCache=DiskLruCache.open(objectPath, 1, 1, 10485760L);
        } catch (java.io.IOException e) {
            ReportFacade.getInstance().reportException(e, "BuscardCache exception;", null);
        }
        // Init preference cache.
        preferences = this.context.getApplicationContext().getSharedPreferences("basecache_pref", 0);
        // The key indices depend on getDeviceInfo and are fixed from here on. Each lies between 0
        // and 15, because hashString sums non-negative char codes.
        valueKeyIndex = computeValueKeyIndex(context);
        signKeyIndex = computeSignKeyIndex(context);
    }

    private int computeValueKeyIndex(android.content.Context context) {
        // The prefixes 001 and 002 make the two indices come from different digests of the same
        // device info.
        return hashString(Md5Util.md5Hex("001" + getDeviceInfo(context))) % 16;
    }

    private int computeSignKeyIndex(android.content.Context context) {
        return hashString(Md5Util.md5Hex("002" + getDeviceInfo(context))) % 16;
    }

    /**
     * Sums the char codes, so "ab" gives 97 + 98 = 195. Null or empty text gives 0.
     */
    private int hashString(String text) {
        int i = 0;
        if (!Utils.isEmpty(text)) {
            int j = 0;
            while (true) {
                if (j >= text.length()) {
                    break;
                }
                i += text.charAt(j);
                j++;
            }
        }
        return i;
    }

    /**
     * Uses the telephony device id. When that is empty, it falls back to Build.SERIAL followed by
     * the android_id setting. Ids containing Chinese characters are URL-encoded. An exception is
     * reported and leaves the result empty. An empty result is reported with the device model, and
     * the key indices are then derived from the prefix alone.
     */
    private String getDeviceInfo(android.content.Context context) {
        StringBuilder info = new StringBuilder();
        try {
            android.telephony.TelephonyManager phoneMgr = (android.telephony.TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = phoneMgr.getDeviceId();
            if (Utils.isEmpty(deviceId)) {
                deviceId = Build.SERIAL + android.provider.Settings.System.getString(context.getContentResolver(), "android_id");
            }
            if ((!TextUtils.isEmpty(deviceId)) && (Utils.containsChinese(deviceId))) {
                deviceId = URLEncoder.encode(deviceId, "utf-8");
            }
            if (deviceId == null) {
                deviceId = "";
            }
            info.append(deviceId);
            LogUtil.logDebug("CFT", "EncryptLruCache;getDeviceInfo: " + info.toString());
        } catch (Exception e) {
            String message = "";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            ReportFacade.getInstance().reportException(e, "EncryptLruCache;getDeviceInfo error=" + message, null);
        }
        if (TextUtils.isEmpty(info.toString())) {
            String msg = "";
            if (Build.MODEL != null) {
                msg = Build.MODEL;
            }
            ReportFacade.getInstance().reportException(null, "EncryptLruCache;getDeviceInfo is null; model=" + msg, null);
        }
        return info.toString();
    }

    /**
     * Parses the string stored under key. A missing or unverified value returns defValue. A
     * non-numeric value also returns defValue, after the parse error has been reported.
     */
    public synchronized int getInt(String key, int defValue, int encryptType) {
        if (!TextUtils.isEmpty(key)) {
            try {
                String ret = getString(key, encryptType);
                if (!TextUtils.isEmpty(ret)) {
                    defValue = Integer.parseInt(ret);
                }
            } catch (Throwable e) {
                ReportFacade.getInstance().reportException(e, "getInt exception;key=" + key, null);
            }
        }
        return defValue;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * A memory hit returns String.valueOf of the cached object, whatever encryptType is passed. On
     * a miss, the value and its sign under md5Hex(key) must both be non-empty and the sign must
     * match. Type 0 then returns the stored text and type 1 decrypts it, and either result is
     * cached in memory. Any other type, a mismatch or an error returns null.
     */
    public synchronized String getString( String key, int encryptType) {
        String decryptRet = null;
        if (!TextUtils.isEmpty(key)) {
                try {
                    Object ret = objectCache.get(key);
                    if (ret != null) {
                        decryptRet = String.valueOf(ret);
                    } else {
                        String keySign = Md5Util.md5Hex(key);
                        String value = preferences.getString(key, "");
                        String sign = preferences.getString(keySign, "");
                        if ((!TextUtils.isEmpty(value)) && (!TextUtils.isEmpty(sign))) {
                            String signValue = SignUtil.md5Sign(signKeyIndex, value);
                            if (encryptType == 0) {
                                if (sign.equals(signValue)) {
                                    objectCache.put(key, value);
                                    decryptRet = value;
                                }
                            } else if (encryptType == 1) {
                                if (sign.equals(signValue)) {
                                    decryptRet = Utils.desEncrypt(valueKeyIndex, value);
                                    if (decryptRet != null) {
                                        objectCache.put(key, decryptRet);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ReportFacade.getInstance().reportException(e, "getString exception;key=" + key, null);
                }
        }
        return decryptRet;
    }

    /**
     * Removes the value from memory and from preferences, but the sign stays under md5Hex(key). A
     * later getString still returns null because the value is gone.
     */
    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            objectCache.remove(key);
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(key);
            edit.commit();
        }
    }

    /**
     * Empty keys and null values are ignored. Memory always holds the plain value, for either
     * type, so a later getString returns it without decrypting. Type 0 stores the text as-is and
     * type 1 stores the encrypted text; in both cases the sign covers what is actually stored. Any
     * other type changes only memory.
     */
    public synchronized void putString(String key, String value, int encryptType) {
        if ((!TextUtils.isEmpty(key)) && (value != null)) {
            try {
                objectCache.put(key, value);
                SharedPreferences.Editor editor = preferences.edit();
                if (encryptType == 0) {
                    try {
                        String signValue = SignUtil.md5Sign(signKeyIndex, value);
                        editor.putString(key, value);
                        editor.putString(Md5Util.md5Hex(key), signValue);
                        editor.commit();
                    } catch (Throwable e) {
                        ReportFacade.getInstance().reportException(e, "putString commit failed;key=" + key + "; value=" + value, null);
                    }
                } else if (encryptType == 1) {
                    try {
                        String encyrptValue = Utils.encryptDes(valueKeyIndex, value);
                        String signValue = SignUtil.md5Sign(signKeyIndex, encyrptValue);
                        editor.putString(key, encyrptValue);
                        editor.putString(Md5Util.md5Hex(key), signValue);
                        editor.commit();
                    } catch (Throwable e) {
                        ReportFacade.getInstance().reportException(e, "putString commit failed;key=" + key + "; value=" + value, null);
                    }
                }
            } catch (Exception e) {
                ReportFacade.getInstance().reportException(e, "putString exception;key=" + key + "; value=" + value, null);
            }
        }
    }

    public DiskLruCache getBitmapDiskCache() {
        return bitmapDiskCache;
    }

    /**
     * Uses the app's external cache directory when external storage is mounted or not removable.
     * If that directory is unavailable, it uses an Android/data/<package>/cache folder on external
     * storage, creating it. Otherwise it uses the internal cache directory. The name is appended
     * as a child path, and that path itself is not created here.
     */
    @TargetApi(8)
    public  File getCacheFile(String name) {
        String dirpath = "";
        if (("mounted".equals(Environment.getExternalStorageState())) || (!Environment.isExternalStorageRemovable())) {
            if ((Build.VERSION.SDK_INT >= 8) && (context.getExternalCacheDir() != null)) {
                dirpath = context.getExternalCacheDir().getAbsolutePath();
            } else {
                File dir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/cache/");
                dir.mkdirs();
                dirpath = dir.getAbsolutePath();
            }
        } else {
            dirpath = context.getCacheDir().getAbsolutePath();
        }
        return new File(dirpath + File.separator + name);
    }

    public synchronized void putInt(String key, int value, int encryptType) {
        if (!TextUtils.isEmpty(key)) {
            // Stored as decimal text, so getInt can parse it back when given the same encryptType.
            putString(key, String.valueOf(value), encryptType);
        }
    }

    /**
     * Returns the live cache shared with CardJsCache, which stores the parsed CardJs here under
     * buscard_cardjs.
     */
    public LruCache<String, Object> getObjectCache() {
        return objectCache;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The indices do not change after construction. CardJsCache uses them for its own entries, so
     * changing how they are derived changes how every stored entry is checked and decrypted.
     */
    public int getValueKeyIndex() {
        return valueKeyIndex;
    }

    public int getSignKeyIndex() {
        return signKeyIndex;
    }

    private static final String TAG = EncryptLruCache.class.getSimpleName();

    private static EncryptLruCache instance = null;

    private DiskLruCache objectDiskCache;

    private SharedPreferences preferences;

    private LruCache<String, Bitmap> bitmapCache;

    private DiskLruCache bitmapDiskCache;

    private LruCache<String, Object> objectCache;

    private final int cacheVersion = 1;

    private int valueKeyIndex = 0;

    private int signKeyIndex = 0;

     private Context context;
}
