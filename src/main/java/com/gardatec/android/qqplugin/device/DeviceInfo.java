/*
 * Collects device and build details into JSON strings for requests and checks server replies.
 * buildClientEnv combines the telephony device id, manufacturer, model, OS and ROM versions, SDK
 * level, app version, a root check, and MD5 hashes of the MAC and subscriber id. buildBasicEnv
 * sends only the build fields. Any value containing Chinese characters is URL-encoded as UTF-8
 * first. checkResponse reads retcode and tm from a reply and, for two codes, posts an
 * ActivityFinishTask tip. The decrypt helpers wrap DesDecUtil.
 */
package com.gardatec.android.qqplugin.device;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.cftutils.DesDecUtil;

public class DeviceInfo {
    protected static final String TAG;
    protected static boolean initialized;

    static {
        initialized = false;
        TAG = DeviceInfo.class.getSimpleName();
    }

    /**
     * Passes i and the bytes to DesDecUtil and returns its decoded result, or an empty string when
     * decryptDes reports failure. It is class-synchronized, so it and decryptString never run at
     * the same time.
     */
    public static synchronized String decryptBytes(int i, byte abyte0[]) {
        DesDecUtil nativecryptutil = new DesDecUtil();
        if (nativecryptutil != null && nativecryptutil.decryptDes(i, abyte0))
            return nativecryptutil.getDecRes();
        else
            return "";
    }

    /**
     * Same as decryptBytes for a string input, also returning an empty string on failure.
     */
    public static synchronized String decryptString(int i, String s) {
        DesDecUtil nativecryptutil = new DesDecUtil();
        if (nativecryptutil != null && nativecryptutil.decryptDes(i, s))
            return nativecryptutil.getDecRes();
        else
            return "";
    }

    /**
     * Falls back to Build.SERIAL followed by the Android ID when the telephony id is empty per
     * Utils.isEmpty. If an encoding error occurs, the unencoded value is returned rather than
     * failing.
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = telephonymanager.getDeviceId();
        if (Utils.isEmpty(s)) {
            // The two parts are joined with no separator, so serial X1 and id a2 give X1a2.
            s = (new StringBuilder()).append(Build.SERIAL).append(Settings.System.getString(context.getContentResolver(), "android_id")).toString();
        }
        try {
            if (!TextUtils.isEmpty(s) && Utils.containsChinese(s)) {
                s = URLEncoder.encode(s, "utf-8");
            }
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            return s;
        }

        return s;
    }

    /**
     * Returns null when there is no WifiManager, when no address appears after three tries, or on
     * any reported exception. Each failed try sleeps 200 ms, so a miss blocks the caller for at
     * least 600 ms.
     */
    public static String getMacAddress2(Context context) {
        try {
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifimanager == null) {
                return null;
            }
            String s = wifimanager.getConnectionInfo().getMacAddress();
            if (s != null) {
                return s;
            }
            // Captured before any toggling so the finally block can put the radio back.
            boolean flag = wifimanager.isWifiEnabled();
            // Switch Wi-Fi on for up to three attempts, then restore the previous state.
            try {
                for (int i = 0; i < 3; i++) {
                    try {
                        wifimanager.setWifiEnabled(true);
                        s = wifimanager.getConnectionInfo().getMacAddress();
                        if (s != null) {
                            return s;
                        }
                    } catch (Exception exception1) {
                        // The report carries whatever MAC value was read so far, or an empty
                        // string.
                        ReportFacade.getInstance().reportException(exception1, (new StringBuilder()).append("mac=").append(s != null ? s : "").toString(), null);
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException interruptedexception) {
                        ReportFacade.getInstance().reportException(interruptedexception, "", null);
                    }
                }
            } finally {
                if (!flag) {
                    try {
                        wifimanager.setWifiEnabled(false);
                    } catch (Exception exception2) {
                        ReportFacade.getInstance().reportException(exception2, (new StringBuilder()).append("enabled=").append(flag).toString(), null);
                    }
                }
            }
            return null;
        } catch (Exception exception) {
            ReportFacade.getInstance().reportException(exception, "", null);
            return null;
        }
    }

    /**
     * Unlike getModelSafe, this passes the encoding exception on to the caller.
     */
    public static String getModel()
            throws UnsupportedEncodingException {
        String s = Build.MODEL;
        if (Utils.containsChinese(s)) {
            s = URLEncoder.encode(s, "utf-8");
        }
        return s;
    }

    /**
     * Returns an empty string instead of throwing when the encoding fails.
     */
    public static String getModelSafe() {
        String s = Build.MODEL;
        if (Utils.containsChinese(s)) {
            try {
                s = URLEncoder.encode(Build.MODEL, "utf-8");
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Build.VERSION.RELEASE, encoded the same way as getModel.
     */
    public static String getOsVersion()
            throws UnsupportedEncodingException {
        String s = android.os.Build.VERSION.RELEASE;
        if (Utils.containsChinese(s)) {
            s = URLEncoder.encode(s, "utf-8");
        }
        return s;
    }

    /**
     * Runs the getprop command with the key appended, for example getprop
     * ro.build.version.incremental, and returns the first output line. It returns null if the
     * command raises IOException or prints nothing. The reader is also closed in finally.
     */
    private static String getSystemProperty(String s) {
        BufferedReader bufferedreader = null;
        try {
            java.lang.Process process = Runtime.getRuntime().exec((new StringBuilder()).append("getprop ").append(s).toString());
            bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String value = bufferedreader.readLine();
            bufferedreader.close();
            return value;
        } catch (IOException ioexception1) {
            ReportFacade.getInstance().reportException(ioexception1, (new StringBuilder()).append("Unable to read sysprop ").append(s).toString(), null);
            return null;
        } finally {
            if (bufferedreader != null) {
                try {
                    bufferedreader.close();
                } catch (IOException ioexception) {
                    ReportFacade.getInstance().reportException(ioexception, "Exception while closing InputStream", null);
                }
            }
        }
    }

    /**
     * Returns true when tm is non-empty or retcode is "0". Because tm is checked first,
     * {"retcode":"5","tm":"x"} still returns true. For retcode 66210007 or 66220104, it posts an
     * ActivityFinishTask carrying returnCode and returns false. A null reply or any other code
     * returns false and shows no UI.
     */
    public static boolean checkResponse(final Activity activity, JsonObject jsonobject, final int returnCode) {
        boolean flag = false;
        if (jsonobject != null) {
            String s;
            if (jsonobject.getAsJsonPrimitive("retcode") != null) {
                s = jsonobject.getAsJsonPrimitive("retcode").getAsString();
            } else {
                s = "";
            }
            String s1 = activity.getString(2131427387);
            String s3;
            if (jsonobject.getAsJsonPrimitive("tm") != null) {
                s3 = jsonobject.getAsJsonPrimitive("tm").getAsString();
            } else {
                s3 = "";
            }
            if (s3 != null && !TextUtils.isEmpty(s3)) {
                flag = true;
            } else if ("0".equals(s)) {
                flag = true;
            } else if ("66210007".equals(s) || "66220104".equals(s)) {
                UiHelper.postTips(activity, new ActivityFinishTask(2, null, null, s1, 0, 16, null, 0, 0,
                        activity.getString(2131427382), "onLeftBtnClick",
                        null, null, null, returnCode, activity));
            }
        }
        return flag;
    }

    /**
     * Fills the fields only when the device id, found with the same fallback as getDeviceId2, is
     * non-empty; otherwise it returns "{}". A JSONException or encoding error stops filling
     * partway, and the keys already put are still returned. Because it calls getMacAddress2, it
     * can switch Wi-Fi and block.
     */
    public static String buildClientEnv(Context context) {
        JSONObject jsonobject = new JSONObject();
        TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = telephonymanager.getDeviceId();
        if (Utils.isEmpty(s)) {
            s = (new StringBuilder()).append(Build.SERIAL).append(Settings.System.getString(context.getContentResolver(), "android_id")).toString();
        }
        try {
            if (s != null && s.length() > 0) {
                if (Utils.containsChinese(s)) {
                    s = URLEncoder.encode(s, "utf-8");
                }
                String s3 = Build.MANUFACTURER;
                String s9 = Utils.containsChinese(s3) ? URLEncoder.encode(s3, "utf-8") : s3;
                String s6 = getModel();
                String s2 = getOsVersion();
                String s4 = getSystemProperty("ro.build.version.incremental");
                String s7 = Utils.containsChinese(s4) ? URLEncoder.encode(s4, "utf-8") : s4;
                jsonobject.put("device_id", s);
                jsonobject.put("manufacturer", s9);
                jsonobject.put("client_style", s6);
                jsonobject.put("os_style", s2);
                jsonobject.put("sdk_ver", android.os.Build.VERSION.SDK_INT);
                // org.json removes a key when put with null, so rom_ver is missing when getprop
                // fails.
                jsonobject.put("rom_ver", s7);
                jsonobject.put("qq_ver", AppConfig.version);
                jsonobject.put("is_root", isRooted(context));
                String mac = getMacAddress2(context);
                if (mac != null && mac.length() > 0) {
                    // The MAC is hashed together with the device id: id A and MAC B hash the
                    // string AB.
                    jsonobject.put("mac", Md5Util.md5Hex((new StringBuilder()).append(s).append(mac).toString()));
                }
                // This is null without a SIM, and the imsi key is then left out.
                String subscriberId = telephonymanager.getSubscriberId();
                if (subscriberId != null) {
                    jsonobject.put("imsi", Md5Util.md5Hex(subscriberId));
                }
            }
        } catch (JSONException jsonexception) {
            ReportFacade.getInstance().reportException(jsonexception, (new StringBuilder()).append("obj=").append(jsonobject != null ? jsonobject.toString() : "").toString(), null);
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            ReportFacade.getInstance().reportException(unsupportedencodingexception, (new StringBuilder()).append("UnsupportedEncodingException obj=").append(jsonobject != null ? jsonobject.toString() : "").toString(), null);
        }
        // Logs the full JSON under the CFT tag, even after a partial failure.
        LogUtil.logDebug("CFT", (new StringBuilder()).append("client_env: ").append(jsonobject.toString()).toString());
        return jsonobject.toString();
    }

    /**
     * Has no device identifiers, MAC or root check, so it never touches telephony or Wi-Fi. Errors
     * are handled as in buildClientEnv.
     */
    public static String buildBasicEnv(Context context) {
        JSONObject jsonobject = new JSONObject();
        try {
            String s1 = Build.MODEL;
            if (Utils.containsChinese(s1)) {
                s1 = URLEncoder.encode(s1, "utf-8");
            }
            String s = android.os.Build.VERSION.RELEASE;
            if (Utils.containsChinese(s)) {
                s = URLEncoder.encode(s, "utf-8");
            }
            String s2 = getSystemProperty("ro.build.version.incremental");
            if (Utils.containsChinese(s2)) {
                s2 = URLEncoder.encode(s2, "utf-8");
            }
            jsonobject.put("client_style", s1);
            jsonobject.put("os_style", s);
            jsonobject.put("sdk_ver", android.os.Build.VERSION.SDK_INT);
            jsonobject.put("rom_ver", s2);
            jsonobject.put("qq_ver", AppConfig.version);
        } catch (JSONException jsonexception) {
            ReportFacade.getInstance().reportException(jsonexception, (new StringBuilder()).append("obj=").append(jsonobject != null ? jsonobject.toString() : "").toString(), null);
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            ReportFacade.getInstance().reportException(unsupportedencodingexception, (new StringBuilder()).append("UnsupportedEncodingException,obj=").append(jsonobject != null ? jsonobject.toString() : "").toString(), null);
        }
        LogUtil.logDebug("CFT", (new StringBuilder()).append("client_env: ").append(jsonobject.toString()).toString());
        return jsonobject.toString();
    }

    /**
     * Reports rooted as soon as a file named su exists in any listed directory; if /system/xbin/su
     * exists, the second check returns true. Finding none, or any exception while probing, gives
     * false.
     */
    public static boolean isRooted(Context context) {
        String as[] = {
                "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"
        };
        try {
            int j = as.length;
            for (int i = 0; i < j; i++) {
                File file = new File((new StringBuilder()).append(as[i]).append("su").toString());
                if (file != null && file.exists())
                    return true;
            }
        } catch (Exception exception) {
            return false;
        }
        return false;
    }
}
