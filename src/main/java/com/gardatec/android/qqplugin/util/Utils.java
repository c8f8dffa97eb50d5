/*
 * Static helpers used across the plugin: money conversion between yuan and fen strings with
 * BigDecimal, lenient number and hex parsing, byte-slice-to-int packing, device and storage
 * queries, Gson lookups with defaults, and sending '|'-separated card commands through an Iso7816
 * tag. No method writes a static field, so each result depends only on the arguments, system
 * services and the singletons it calls. Storage paths are built in layers: getLogDir calls
 * getCommonPath, which appends to the base from getCommonRootDir and lets getPath create the
 * directory. The device-info JSON combines getDeviceIMEI, URL encoding chosen by isChinese,
 * isPhoneRooted and MD5 hashes from CryptoServiceImpl. Many methods near the end only delegate to
 * an earlier method under another name.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.model.ApduResp;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.Iso7816;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.tencent.mobileqq.buscard.BuscardAppInterface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.nfcsec.CryptoServiceImpl;

/**
 * 工具类，包含各种工具方法
 */
public class Utils {
    private static String TAG = Utils.class.getSimpleName();

    /**
     * Base directory under external storage, used by getCommonRootDir when
     * isSDCardExistAndCanWrite reports a mounted, writable card.
     */
    public static final String APP_SDCARD_AMOUNT_ROOT_PATH = "/tencent/buscard"; // app在sd卡上的主目录tencent/buscard
	/**
	 * Base directory under the app's internal files dir, used when external storage is not
	 * writable.
	 */
	public static final String APP_SDCARD_UNAMOUNT_ROOT_PATH = "/buscard"; // app不在sd卡上时的主目录buscard
	/**
	 * Appended to the chosen base by getLogDir, giving for example <external
	 * root>/tencent/buscard/log.
	 */
	public static final String LOG_DIR_PATH = "/log"; // 日志目录

	/**
	 * Returns null for empty input or anything Float.valueOf rejects. Otherwise it multiplies by
	 * 100 and drops the leftover fraction toward zero: "12.345" gives 1234.5, then "1234";
	 * "-1.239" gives "-123".
	 */
	public static String changeY2F(String amountY) {
        return (TextUtils.isEmpty(amountY) || !isAmount(amountY)) ? null :
                new BigDecimal(amountY).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * Dividing by 100 always gives a finite decimal, so divide needs no rounding mode; setScale
     * then cuts to dotCount places toward zero. For example, "1234" with dotCount 2 gives "12.34",
     * and with dotCount 1 gives "12.3".
     */
    public static String changeF2Y(String amountF, int dotCount) {
        return (TextUtils.isEmpty(amountF) || !isAmount(amountF)) ? null :
                new BigDecimal(amountF).divide(new BigDecimal(100)).setScale(dotCount, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * Reads the default display's density factor through WindowManager. A null context yields 0,
     * which the px/dp converters below pass straight into their arithmetic.
     */
    public static float getDensity(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); //窗口管理者
            DisplayMetrics dm = new DisplayMetrics(); //度量屏幕尺寸
            wm.getDefaultDisplay().getMetrics(dm); //给dm赋值
            return dm.density;
        }
        return 0;
    }

    // px转dp
    public static int px2dp(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest whole dp: at
        // density 2.0, 99 px gives 49.5 + 0.5 = 50.
        return (int) (pxValue / getDensity(context) + 0.5f);
    }

    // dp转px
    public static float dp2px(Context context, int dpValue) {
        // Returns the unrounded float; dip2px adds the rounding step on top of this.
        return dpValue * getDensity(context);
    }

    /**
     * 检测字串是否为手机号(11位)
     */
    public static boolean isMobileNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // Accepts exactly 11 ASCII digits with a leading 1, for example "13800000000"; 10 or
            // 12 digits, spaces or a leading "+" fail.
            return Pattern.compile("^[1][0-9]{10}$").matcher(str).matches();
        }
    }

    /**
     * 判断是否为纯数字
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // The empty case is rejected above, so in effect one or more ASCII digits are
            // required; signs and decimal points fail.
            return Pattern.compile("^[0-9]*$").matcher(str).matches();
        }
    }

    /**
     * 判断是否为可解析成数字的金额类字符串
     */
    public static boolean isAmount(String str) {
        boolean ret;
        try {
            Float flt = Float.valueOf(str);
            ret = flt != null;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * 检查中文(暂时只检查部分编码)
     */
    public static boolean isChinese(String str) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(str)) {
                // Empty or null input leaves ret false; the do-while(false) only provides a break
                // target for this exit.
                break;
            }
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
                if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS //中日韩统一表意文字UnifiedIdeographs区域的文字
                        || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS //中日韩统一表意文字Compatibility IdeographsCompatibility Ideographs区域的文字
                        || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                        || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                        || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION //中日韩符號和标点区域的文字
                        || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS //半角和全角区域的文字
                        || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
                    // ret must be reassigned on each character because only the last checked
                    // character's result survives the loop.
                    ret = true;
                } else {
                    ret = false;
                    break;
                }
            }
        } while (false);
        return ret;
    }

    /**
     * First tries an exact integer parse; if that fails, it parses as a double and truncates
     * toward zero, so "12.9" gives 12 and "-3.7" gives -3. Text that neither parser accepts
     * returns defValue unchanged.
     */
    public static int stringToInt(String s, int defValue) {
        int ret = defValue;
        try {
            ret = Integer.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                ret = Double.valueOf(s).intValue();
            } catch (NumberFormatException dEx) {
            }
        }
        return ret;
    }

    /**
     * Same two-step parse as stringToInt. A plain long like "9000000000" succeeds on the first
     * step, while a decimal such as "7.8" goes through the double fallback and gives 7.
     */
    public static long stringToLong(String s, long defValue) {
        long ret = defValue;
        try {
            ret = Long.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                ret = Double.valueOf(s).intValue();
            } catch (NumberFormatException dEx) {
            }
        }
        return ret;
    }

    /**
     * Only a NumberFormatException falls back to defValue; "abc" gives defValue, while "1e2"
     * parses to 100.0.
     */
    public static double stringToDouble(String s, double defValue) {
        double ret = defValue;
        try {
            ret = Double.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    /**
     * 通知插件退出
     */
    public static void notifyToExit(Context ctx) {
        // The action string must match the one the plugin's exit receivers register for;
        // sendBroadcastSync runs those local receivers on the calling thread before this method
        // returns.
        Intent i = new Intent("com.gardatec.android.qqplugin.EXIT");
        LocalBroadcastManager.getInstance(ctx).sendBroadcastSync(i);
    }

    /**
     * 将字节数组转成 Hex string
     */
    public static String bytesToHexString(byte[] input) {
        // A null array yields "" here, whereas the ranged overload returns null for bad bounds.
        return (input == null ? "" : bytesToHexString(input, 0, input.length));
    }

    /**
     * Returns null when input is null, index or length is negative, or the range runs past the
     * end. A zero length gives "".
     */
    public static String bytesToHexString(byte[] input, int index, int length) {
        String ret = null;
        do {
            if (input == null || index < 0 || length < 0 ||
                    (input.length < index + length)) {
                break;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = index; i < index + length; ++i) {
                // %02X formats a byte as unsigned, two uppercase digits, so {0x0A, (byte) 0xFF}
                // becomes "0AFF".
                sb.append(String.format(Locale.getDefault(), "%02X", input[i]));
            }
            ret = sb.toString();
        } while (false);
        return ret;
    }

    /**
     * 将字节数组切段，按照正序组装成一个int值
     */
    public static int bytesToInt(byte[] input, int index, int length) {
        int ret = 0;
        do {
            if (input == null || index < 0 || length < 0 ||
                    (input.length < index + length)) {
                break;
            }
            for (int i = index; i < index + length; ++i) {
                ret = ret << 8;
                // Masking with 0xff stops a negative byte from sign-extending and overwriting the
                // higher bytes already packed.
                ret |= (input[i] & 0xff);
            }
        } while (false);
        return ret;
    }

    /**
     * 将字节数组切段，按照逆序组装成一个int值
     */
    public static int bytesToIntR(byte[] input, int index, int length) {
        int ret = 0;
        do {
            if (input == null || index < 0 || length < 0 ||
                    (input.length < index + length)) {
                break;
            }
            for (int i = index + length - 1; i >= index; --i) {
                ret = ret << 8;
                ret |= (input[i] & 0xff);
            }
        } while (false);
        return ret;
    }


    /**
     * 将 Hex string 转换成 字节数组
     */
    public static byte[] hexStringToBytes(String s) {
        byte[] ret = null;
        do {
            if (TextUtils.isEmpty(s) || s.length() % 2 != 0) {
                break;
            }
            ret = new byte[s.length() / 2];
            for (int i = 0; i < s.length(); i += 2) {
                // The high nibble is shifted left by 4 and added to the low nibble; the cast to
                // byte keeps values above 0x7F, such as 0xFF, as negative bytes.
                ret[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            }
        } while (false);
        return ret;
    }

    public static String getCurFormattedTime() {
        // A new SimpleDateFormat is built on each call, so callers on different threads never
        // share one formatter. The millisecond part follows a colon, for example "…10:15:30:250".
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        return dateFormat.format(System.currentTimeMillis());
    }

    /**
     * 将参数组装成字符串name=value&name2=value2
     */
    public static String paramsMapToString(ArrayMap<String, String> paramsMap, boolean isDecode) {
        String ret = "";
        do {
            if (paramsMap == null) {
                break;
            }
            StringBuilder sb = new StringBuilder("");
            Iterator<Map.Entry<String, String>> ite = paramsMap.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, String> param = ite.next();
                // A separator goes in only once something has been written, which keeps a leading
                // "&" out of the result.
                if (sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(param.getKey()).append("=");
                if (isDecode) {
                    // isDecode applies Uri.decode to values only, turning for example "a%20b" into
                    // "a b"; keys are appended unchanged.
                    sb.append(param.getValue() != null ? Uri.decode(param.getValue()) : "");
                } else {
                    sb.append(param.getValue() != null ? param.getValue() : "");
                }
            }
            ret = sb.toString();
        } while (false);
        return ret;
    }

    /**
     * 获取设备ID，优先使用IMEI
     */
    public static String getDeviceIMEI(Context context) {
        String ret = null;
        do {
            if (context == null) {
                break;
            }
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = mTelephonyMgr.getDeviceId();
            if (TextUtils.isEmpty(ret)) {
                //获取不到IMEI值时，使用SERIAL加android_id
                ret = Build.SERIAL + Settings.System.getString(context.getContentResolver(), "android_id");
            }

            try {
                if (!TextUtils.isEmpty(ret) && isChinese(ret)) {
                    ret = URLEncoder.encode(ret, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 encoding fails, null is returned instead of the unencoded id.
                ret = null;
            }
        } while (false);
        return ret;
    }

    /**
     * 获取设备MAC地址，当前不获取，始终返回null
     */
    public static String getDeviceMac(Context context) {
        return null;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceType() {
        String ret;
        // The model is UTF-8 URL-encoded only when isChinese holds for it; if encoding throws, the
        // result stays "" rather than the raw model.
        if (Utils.isChinese(Build.MODEL)) {
            ret = "";
            try {
                ret = URLEncoder.encode(Build.MODEL, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            ret = Build.MODEL;
        }
        return ret;
    }

    /**
     * 获得设备信息的json字符串
     */
    public static String getDeviceInfoJsonStr(Context context) {
        String deviceInfoStr = null;
        do {
            if (context == null) {
                break;
            }
            JSONObject json = new JSONObject();
            try {
                String deviceId = getDeviceIMEI(context);
                // A null id becomes "" so the concatenation below does not add the text "null" to
                // the hashed value.
                if (deviceId == null) {
                    deviceId = "";
                }
                String manufacturer = Build.MANUFACTURER;
                if (isChinese(manufacturer)) {
                    manufacturer = URLEncoder.encode(manufacturer, "utf-8");
                }
                String type = Build.MODEL;
                if (isChinese(type)) {
                    type = URLEncoder.encode(type, "utf-8");
                }

                String system = Build.VERSION.RELEASE;
                if (isChinese(system)) {
                    system = URLEncoder.encode(system, "utf-8");
                }

                String romVersion = Build.VERSION.INCREMENTAL;
                if (isChinese(romVersion)) {
                    romVersion = URLEncoder.encode(romVersion, "utf-8");
                }

                String IMSI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                //如获取不到IMSI,传空字符串
                if (IMSI == null) {
                    // A missing IMSI is sent as an empty string rather than an MD5 of nothing.
                    IMSI = "";
                } else {
                    IMSI = CryptoServiceImpl.getInstance().MD5(IMSI);
                }
                String mac = getDeviceMac(context);
                String macWithSalt = deviceId + ((mac == null) ? "" : mac);
                // The mac value in the JSON is this hash, never the raw mac; with getDeviceMac
                // returning null it is MD5(deviceId).
                macWithSalt = CryptoServiceImpl.getInstance().MD5(macWithSalt);

                // Keys are put in this order; if an encoding or JSON error occurred above, the
                // catch skips every later put and the object is returned with only the fields
                // already present.
                json.put("device_id", getDeviceIMEI(context));
                json.put("manufacturer", manufacturer);
                json.put("client_style", type);
                json.put("os_style", system);
                json.put("sdk_ver", Build.VERSION.SDK_INT);
                json.put("rom_ver", romVersion);
                json.put("qq_ver", Constant.QQ_VERSION);
                json.put("is_root", isPhoneRooted());
                json.put("mac", macWithSalt);
                json.put("imsi", IMSI);
            } catch (UnsupportedEncodingException | JSONException e) {
            }
            deviceInfoStr = json.toString();
        } while (false);
        return deviceInfoStr;
    }

    /**
     * 判断手机是否ROOT
     */
    public static boolean isPhoneRooted() {
        String[] pathArray = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/",};
        try {
            int pathCount = pathArray.length;
            for (int i = 0; i < pathCount; i++) {
                File f = new File(pathArray[i] + "su");
                if (f != null && f.exists()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 反射方法执行操作
     *
     * @param clazz      待调用的类
     * @param methodName 待调用的方法名
     * @param classes    待调用方法的参数类型
     * @param params     调用参数
     * @return 调用结果，失败时为null
     */
    public static Object invokeMethod(Class<?> clazz, String methodName, Class[] classes, Object... params) {
        Object ret = null;
        do {
            if (clazz == null || TextUtils.isEmpty(methodName)
                    || (classes != null && params != null && classes.length != params.length)) {
                break;
            }
            try {
                Method method = clazz.getDeclaredMethod(methodName, classes);
                ret = method.invoke(clazz.newInstance(), params);
            } catch (Exception e) {
            }
        } while (false);
        return ret;
    }

    /**
     * 判断该机是否支持NFC功能
     */
    public static boolean isSupportNfc(Context context) {
        // True when the device reports a default NFC adapter; a null context gives false without a
        // lookup. This does not check whether NFC is switched on.
        return (context != null && NfcAdapter.getDefaultAdapter(context) != null);
    }

    public static String getLogDir(Context context) {
        // Resolves <root>/log and creates the directory if needed.
        return getCommonPath(context, LOG_DIR_PATH);
    }

    /**
     * Appends filePath to the base from getCommonRootDir and passes the result to getPath without
     * a .nomedia file. Errors are sent to BuscardReport and return "".
     */
    public static String getCommonPath(Context context, String filePath) {
        String ret = "";
        String path = getCommonRootDir(context);
        if (!TextUtils.isEmpty(filePath)) {
            path += filePath;
        }
        try {
            ret = getPath(path, false);
        } catch (Exception e) {
            BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="
                    + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
        }
        return ret;
    }

    /**
     * Chooses external storage + APP_SDCARD_AMOUNT_ROOT_PATH when it is mounted and writable, else
     * the internal files dir + APP_SDCARD_UNAMOUNT_ROOT_PATH. A failure in the external branch
     * returns "", a failure in the internal branch returns null.
     */
    public static String getCommonRootDir(Context context) {
        String path;
        if (isSDCardExistAndCanWrite()) {
            try {
                File f = Environment.getExternalStorageDirectory();
                path = f.getPath() + APP_SDCARD_AMOUNT_ROOT_PATH;
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="
                        + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
                return "";
            }
        } else {
            try {
                File internalStorage = context.getFilesDir();
                path = internalStorage.getAbsolutePath() + APP_SDCARD_UNAMOUNT_ROOT_PATH;
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="
                        + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
                return null;
            }
        }
        File file = new File(path);
        if (!file.exists()) {
            // The mkdirs result is not checked, so the path is returned even if creating it
            // failed.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates the directory when it is missing or exists as a non-directory, and returns its
     * absolute path whether or not creation worked.
     */
    public static String getPath(String path, boolean noMedia) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
            // The .nomedia marker is only written on the call that creates the directory; an
            // existing directory without one is left as it is.
            if (noMedia) {
                //创建.nomedia文件，用于禁止android系统扫描媒体文件
                File file = new File(path + File.separator + ".nomedia");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="
                            + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
                }
            }
        }
        return dir.getAbsolutePath();

    }

    /**
     * 检测sd卡是否存在，并可以写入文件
     */
    public static boolean isSDCardExistAndCanWrite() {
        boolean ret = false;
        try {
            try {
                if (!(ret = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment
                        .getExternalStorageDirectory().canWrite()))) {
                    ret = false;
                }
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="
                        + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 检测sd卡是否存在，并可以读取
     */
    public static boolean isSDCardExistAndCanRead() {
        boolean ret = false;
        try {
            try {
                if (!(ret = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment
                        .getExternalStorageDirectory().canRead()))) {
                    ret = false;
                }
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="
                        + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 生成回调字符串，用来打印调试
     */
    public static String genLogRetMsg(ArrayMap<String, String> param, JsonObject response) {
        StringBuilder sb = new StringBuilder();
        sb.append("param=").append(param == null ? "null" : param)
                .append("  ")
                .append("response=").append(response == null ? "null" : response);
        return sb.toString();
    }

    /**
     * 获取Jsonobject中相应key的值
     *
     * @param object 目标Jsonobject
     * @param key    需要获取值的key
     * @param def    获取不到返回默认值
     */
    public static String getKeyAsString(JsonObject object, String key, String def) {
        String ret = def;
        do {
            if (object == null || TextUtils.isEmpty(key)) {
                break;
            }
            JsonPrimitive jp = object.getAsJsonPrimitive(key);
            if (jp == null) {
                break;
            }
            ret = jp.getAsString();
        } while (false);
        return ret;
    }

    /**
     * 获取Jsonobject中相应key的值
     *
     * @param object 目标Jsonobject
     * @param key    需要获取值的key
     * @param def    获取不到返回默认值
     */
    public static int getKeyAsInt(JsonObject object, String key, int def) {
        int ret = def;
        do {
            if (object == null || TextUtils.isEmpty(key)) {
                break;
            }
            JsonPrimitive jp = object.getAsJsonPrimitive(key);
            if (jp == null) {
                break;
            }
            ret = jp.getAsInt();
        } while (false);
        return ret;
    }

    /**
     * 获取Jsonobject中相应key的值
     *
     * @param object 目标Jsonobject
     * @param key    需要获取值的key
     * @param def    获取不到返回默认值
     */
    public static long getKeyAsLong(JsonObject object, String key, long def) {
        long ret = def;
        do {
            if (object == null || TextUtils.isEmpty(key)) {
                break;
            }
            JsonPrimitive jp = object.getAsJsonPrimitive(key);
            if (jp == null) {
                break;
            }
            ret = jp.getAsLong();
        } while (false);
        return ret;
    }

    /**
     * 获取Jsonobject中相应key的值
     *
     * @param object 目标Jsonobject
     * @param key    需要获取值的key
     * @param def    获取不到返回默认值
     */
    public static boolean getKeyAsBoolean(JsonObject object, String key, boolean def) {
        boolean ret = def;
        do {
            if (object == null || TextUtils.isEmpty(key)) {
                break;
            }
            JsonPrimitive jp = object.getAsJsonPrimitive(key);
            if (jp == null) {
                break;
            }
            ret = jp.getAsBoolean();
        } while (false);
        return ret;
    }

    /**
     * 将字节转换成16进制
     */
    public static String ByteArrayToHexString(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 获取report_msg的string，格式为：tag [func] info:[info] params: param response:response
     */
    public static String getReportMsg(String tag, String func, String info,
                                      ArrayMap<String, String> param, JsonObject response) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(" ");
        sb.append("[").append(func).append("]");
        sb.append(" ");
        sb.append("info:[").append(info).append("]");
        sb.append(" ");
        sb.append("params: ").append(param == null ? "null" : param.toString());
        sb.append(" ").append("response:").append(response == null ? "" : response.toString());
        return sb.toString();
    }

    /**
     * 根据use_read_card的值和黑名单来判断使用老的读一卡通(nfc new api)还是新的读一卡通(nfc-sdk)，
     * 返回true时使用老的读一卡通(nfc new api)，返回false时使用新的读一卡通(nfc-sdk)
     *
     * @param useNewApiFlagStr 新老读一卡通
     * @param blackList        设备黑名单列表，对老的读一卡通(nfc new api)可能定制使用
     * @return true 使用老版本的读一卡通(nfc new api) false使用新版本(nfc-sdk)
     */
    public static boolean isUseReadCardApi(String useNewApiFlagStr, String blackList) {
        boolean ret;
        boolean useNewApiFlag = TextUtils.isEmpty(useNewApiFlagStr) ? false
                : Boolean.parseBoolean(useNewApiFlagStr); // 是否使用读一卡通
        String curModel = Build.MODEL;
        // blackList.contains is a substring test, so the model matches when it appears anywhere in
        // the list text, including inside a longer entry.
        ret = !useNewApiFlag || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || (!TextUtils.isEmpty(blackList) && !TextUtils.isEmpty(curModel) && blackList.contains(curModel));
        return ret;
    }


    /**
     * 通过反射获取page_doc中对应字段的文案
     */
    public static String getPageDocString(String doc) {
        String ret = "";
        do {
            if (TextUtils.isEmpty(doc)) {
                break;
            }
            try {
                CardJs cardJs = BuscardCache.getInstance().getCardJs();
                if (cardJs != null && cardJs.ext != null && cardJs.ext.page_doc != null) {
                    Field docField = CardJs.Page_doc.class.getDeclaredField(doc);
                    Object value = docField.get(cardJs.ext.page_doc);
                    if (value != null) {
                        ret = String.valueOf(value);
                    }
                }
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "doc=" + (ret != null ? ret : ""), null);
            }
            LogUtil.d("CFT", "doc: " + ret);
        } while (false);
        return ret;
    }

    /**
     * 从H5传入的json字符串中取出指定key的值
     */
    public static HashMap<String, String> parseValueFromH5OfOptions(String extra_data, String[] strings){
        try {
            if (!TextUtils.isEmpty(extra_data)) {
                JsonParser jsonParser = new JsonParser();
                JsonObject original = jsonParser.parse(extra_data).getAsJsonObject();
                if (original != null) {
                    HashMap<String, String> res = new HashMap<>();
                    for (String string : strings) {
                        JsonPrimitive tipsjp = original.getAsJsonPrimitive(string);
                        if (tipsjp != null) {
                            res.put(string, tipsjp.getAsString());
                        }
                    }
                    return res;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Sends each '|'-separated command to the tag in turn and returns the response to the last one
     * sent; null when capdus is empty. Sending stops at the first response that is not OK.
     */
    public static Iso7816.Response execCapdu(
            Iso7816.StdTag tag, String capdus) {
        return execCapdu(tag, null, capdus, false);
    }

    /**
     * As execCapdu(tag, capdus); with isReport a response that is not OK is logged with the
     * commands and the application they were sent for.
     */
    public static Iso7816.Response execCapdu(
            Iso7816.StdTag tag,
            CardApp app, String capdus, boolean isReport) {
        ApduResp apduResp = execCapduWithReport(tag, capdus);
        // An empty response list, from a null tag or empty capdus, is the only case that returns
        // null.
        if (apduResp.rapdus.isEmpty()) {
            return null;
        }
        // errorRapdus holds at most one response, the one that stopped the sequence, so index 0 is
        // the failing reply.
        if (isReport && !apduResp.errorRapdus.isEmpty()) {
            LogUtil.e("CFT", "execCapdu capdus=" + capdus + "; rapdu=" + apduResp.errorRapdus.get(0) + "; app=" + app);
        }
        // When a command failed, the failing reply is also the last element of rapdus, so callers
        // see it here.
        return apduResp.rapdus.get(apduResp.rapdus.size() - 1);
    }

    /**
     * Runs the '|'-separated commands of a load step. rapdus holds every response in order, and
     * errorRapdus the one that was not OK, after which no further command is sent.
     */
    public static ApduResp execCapduWithReport(
            Iso7816.StdTag tag, String capdus) {
        ApduResp apduResp = new ApduResp();
        // Both lists are created before the guard, so callers can read them without null checks
        // even on the early return.
        apduResp.rapdus = new ArrayList<Iso7816.Response>();
        apduResp.errorRapdus = new ArrayList<Iso7816.Response>();
        if (tag == null || TextUtils.isEmpty(capdus)) {
            return apduResp;
        }
        // The bar is escaped because split takes a regex. "A|B" sends A and then B; trailing empty
        // pieces are dropped by split, so "A|" sends only A.
        for (String capdu : capdus.split("\\|")) {
            Iso7816.Response resp = tag.sendHex(capdu);
            apduResp.rapdus.add(resp);
            if (!resp.isOkey()) {
                apduResp.errorRapdus.add(resp);
                // Stopping here means later commands never reach the card once one reply is not
                // OK, and rapdus then ends with that reply.
                break;
            }
        }
        return apduResp;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static String encStr(int keyIndex, String str) {
        // keyIndex selects which key CryptoServiceImpl uses; the result is whatever its DES
        // routine returns in encrypt mode.
        return CryptoServiceImpl.getInstance().DES(keyIndex, str, CryptoServiceImpl.DES_MODE_ENCRYPT);
    }

    public static String decStr(int keyIndex, String str) {
        // Same call as encStr, with the decrypt mode.
        return CryptoServiceImpl.getInstance().DES(keyIndex, str, CryptoServiceImpl.DES_MODE_DECRYPT);
    }

    public static String encryptDes(int keyIndex, String str) {
        // Same as encStr.
        return encStr(keyIndex, str);
    }

    public static String desEncrypt(int keyIndex, String str) {
        // Delegates to decStr, so this runs DES in decrypt mode.
        return decStr(keyIndex, str);
    }

    public static int toInt(String s, int defValue) {
        // Same as stringToInt.
        return stringToInt(s, defValue);
    }

    public static double toDouble(String s, double defValue) {
        // Same as stringToDouble.
        return stringToDouble(s, defValue);
    }

    public static int toInt(byte[] input, int index, int length) {
        // Same as bytesToInt (big-endian).
        return bytesToInt(input, index, length);
    }

    public static int toIntR(byte[] input, int index, int length) {
        // Same as bytesToIntR (little-endian).
        return bytesToIntR(input, index, length);
    }

    public static String fen2Yuan(String amountF) {
        // Fixed two decimals: "1234" gives "12.34", "5" gives "0.05".
        return changeF2Y(amountF, 2);
    }

    public static String fenToYuan(String amountF, int dotCount) {
        // Same as changeF2Y.
        return changeF2Y(amountF, dotCount);
    }

    /**
     * Yuan with two decimals, e.g. 12.3f gives "12.30".
     */
    public static String toAmountString(float amount) {
        // Going through Float.toString avoids the float's binary expansion: 12.3f becomes "12.3"
        // and then "12.30", and 1.005f becomes "1.005" and rounds half up to "1.01".
        return new BigDecimal(Float.toString(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static int dip2px(Context context, int dpValue) {
        // Rounds the float result from dp2px: 3 dp at density 1.5 is 4.5, plus 0.5, giving 5.
        return (int) (dp2px(context, dpValue) + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        // Same rounding as dip2px but takes a fractional dp value directly.
        return (int) (dpValue * getDensity(context) + 0.5f);
    }

    public static boolean containsChinese(String str) {
        // Same test as isChinese, so this is true only when every character is in the accepted
        // blocks, not when just some are.
        return isChinese(str);
    }

    public static String bytesToHex(byte[] input) {
        // Same as bytesToHexString; null input gives "".
        return bytesToHexString(input);
    }

    public static String toHexString(byte[] input) {
        // Same as bytesToHexString; null input gives "".
        return bytesToHexString(input);
    }

    public static String toHexString(byte[] input, int index, int length) {
        // Same as the ranged bytesToHexString; bad bounds give null.
        return bytesToHexString(input, index, length);
    }

    public static void sendExitBroadcast(Context ctx) {
        // Same as notifyToExit, dispatched synchronously.
        notifyToExit(ctx);
    }

    public static String buildLogMessage(ArrayMap<String, String> param, JsonObject response) {
        // Same as genLogRetMsg.
        return genLogRetMsg(param, response);
    }

    /**
     * Scales the bitmap from the screen density it was made for (density) to the device's.
     */
    public static Bitmap getDensityBitmap(Context context, Bitmap bitmap, float density) {
        float deviceDensity = getDensity(context);
        // The bitmap is returned unchanged when there is nothing to scale to or from, including a
        // null context where getDensity gives 0.
        if (bitmap == null || density <= 0 || deviceDensity <= 0 || density == deviceDensity) {
            return bitmap;
        }
        // For example, a 100x50 bitmap made for density 2 on a density-3 device becomes 150x75.
        // Math.max keeps each side at least 1 pixel for very small results.
        int width = Math.max(1, Math.round(bitmap.getWidth() * deviceDensity / density));
        int height = Math.max(1, Math.round(bitmap.getHeight() * deviceDensity / density));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Sends a page-view data event: the page, the client and OS style, the QQ version and the
     * page's own report data.
     */
    public static void doReport(String action, String page, String clientStyle, String osStyle,
                                String version, String data) {
        // Without an app interface instance or its application there is no context for
        // ReportManager, so the event is dropped without error.
        Context ctx = BuscardAppInterface.getInstance() == null ? null
                : BuscardAppInterface.getInstance().getApplication();
        if (ctx == null) {
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // These five keys and the action are all that is sent; each null argument goes into the
        // map as a null value.
        map.put("page", page);
        map.put("client_style", clientStyle);
        map.put("os_style", osStyle);
        map.put("qq_ver", version);
        map.put("data", data);
        ReportManager.getInstance(ctx).reportDataLog(action, map);
    }

}
