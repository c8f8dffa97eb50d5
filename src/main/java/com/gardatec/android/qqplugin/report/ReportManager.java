/*
 * Sends data, performance, error and gray reports through UserAction from a single background
 * thread. Callers take the shared instance from getInstance and call init once to configure
 * UserAction, then call the report methods. Each report method first checks a gate: a cloud
 * parameter, or checkIsAllowToReport for gray logs. When the gate is closed it returns without
 * doing anything. Accepted reports are posted to mHandler, where a field map is built and passed
 * to onUserAction. Error and gray reports also pass a serial id, a tag and a flattened message to
 * BuscardReport.uploadExceptionToRDM, so both records carry the same id.
 */
package com.gardatec.android.qqplugin.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.tencent.beaconqqnfc.event.UserAction;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One shared instance holds the context and a handler bound to its own background thread.
 */
public class ReportManager {

    /**
     * Name of the HandlerThread whose looper runs every posted report runnable.
     */
    private static final String THREAD_NAME = "thread-report-manager";

    /**
     * Field names used in the report maps; caller maps merged after these entries can replace
     * them.
     */
    public static final String KEY_REPORT_TYPE = "type";
    public static final String KEY_REPORT_QQ_VERSION = "qqversion";
    public static final String KEY_REPORT_ACTION_NAME = "action";
    public static final String KEY_REPORT_RET_CODE = "retcode";
    public static final String KEY_REPORT_RET_MSG = "retmsg";
    public static final String KEY_REPORT_SERIEAID = "logid";
    public static final String KEY_REPORT_COST_TIME = "cost";

    /**
     * Values for the type field, one for each kind of report.
     */
    public static final String REPORT_TYPE_DATA = "data";
    public static final String REPORT_TYPE_PERFORMANCE = "performance";
    public static final String REPORT_TYPE_ERROR = "error";
    public static final String REPORT_TYPE_GRAY = "gray";

    private static ReportManager mInstance = null;
    private Context mContext = null;
    /**
     * Stays null when the thread could not start or returned no looper.
     */
    private Handler mHandler = null;

    /**
     * getLooper waits until the started thread has a looper and returns null only if the thread
     * has already ended. Any Throwable is swallowed, so construction itself never throws.
     */
    private ReportManager(Context context) {
        this.mContext = context;
        try {
            HandlerThread ht = new HandlerThread(THREAD_NAME);
            ht.start();
            Looper looper = ht.getLooper();
            if (looper != null) {
                mHandler = new Handler(looper);
            } else {
                // if looper is null,quit the thread.
                ht.quit();
            }
        } catch (Throwable e) {
            // do nothings
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; ctx is used only on
     * the first call and later contexts are ignored.
     */
    public static synchronized ReportManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ReportManager(ctx);
        }
        return mInstance;
    }

    /**
     * Sets UserAction's appkey, SDK version, device IMEI as user id and, when given, the QQ id,
     * then enables logging and initialises with the stored context. A failure part way through is
     * swallowed and leaves the earlier settings in place.
     */
    public void init(String appkey, String userId) {
        try {
            UserAction.setAppkey(appkey);
            UserAction.setSDKVersion(Constant.QQ_VERSION);
            UserAction.setUserID(Utils.getDeviceIMEI(mContext));
            // An empty or null userId leaves whatever QQ value UserAction already holds.
            if (!TextUtils.isEmpty(userId)) {
                UserAction.setQQ(userId);
            }
            UserAction.setLogAble(true, true);
            UserAction.initUserAction(mContext);
        } catch (Throwable e) {
            // do nothings
        }
    }

    /**
     * Same as the three-argument form with an empty channel id.
     */
    public synchronized void reportDataLog(final String eventName, final ArrayMap<String, String> data) {
        reportDataLog(eventName, data, "");
    }

    public synchronized void reportDataLog(final String eventName, final ArrayMap<String, String> data, final String channelId_dt) {
        // Null or empty data is dropped, since a data report carries only the caller's fields plus
        // two fixed ones.
        if (TextUtils.isEmpty(eventName) || data == null || data.size() == 0) {
            return;
        }
        boolean isAllow = false;
        // Reporting is on only when the cloud value is exactly "true"; null, empty, "TRUE" or any
        // other text means off.
        String reportDataLog = UserAction.getCloudParas("reportDataLog");
        if (!TextUtils.isEmpty(reportDataLog) && reportDataLog.equals("true")) {
            isAllow = true;
        }

        if (!isAllow) {
            return;
        }

        try {
            // The caller's own map is changed later on the handler thread, where it gains type and
            // qqversion entries.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // These are written after the caller's data, so they replace any type or
                    // qqversion key the caller set.
                    data.put(KEY_REPORT_TYPE, REPORT_TYPE_DATA);
                    data.put(KEY_REPORT_QQ_VERSION, Constant.QQ_VERSION);
                    // The channel id is global to UserAction, so it is set right before
                    // onUserAction. Posted runnables run one at a time in order, which keeps each
                    // set-and-send pair together.
                    UserAction.setChannelID(channelId_dt);
                    UserAction.onUserAction(eventName, true, -1L, -1L, data, false, false);
                }
            });
        } catch (Exception e) {
            // Only failures of the post call itself reach this point, for example when mHandler is
            // null. The follow-up error report passes through the same cloud check as any other.
            reportErrorLog("ReportManager", "", e, -1, "reportData error", channelId_dt);
        }
    }

    /**
     * Builds a new map on the handler thread; costtime is sent as its decimal text, so 250 becomes
     * "250".
     */
    public synchronized void reportPerformanceLog(final String eventName, final String action, final long costtime, final HashMap<String, String> info,
            final String channelId_dt) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        boolean isAllow = false;
        String reportPerformanceLog = UserAction.getCloudParas("reportPerformanceLog");
        if (!TextUtils.isEmpty(reportPerformanceLog) && reportPerformanceLog.equals("true")) {
            isAllow = true;
        }
        if (!isAllow) {
            return;
        }

        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayMap<String, String> data = new ArrayMap<>();
                    data.put(KEY_REPORT_TYPE, REPORT_TYPE_PERFORMANCE);
                    data.put(KEY_REPORT_ACTION_NAME, action);
                    data.put(KEY_REPORT_COST_TIME, costtime + "");
                    data.put(KEY_REPORT_QQ_VERSION, Constant.QQ_VERSION);
                    if (info != null && info.size() > 0) {
                        // info is added last, so its entries replace type, action, cost or
                        // qqversion when the keys clash.
                        data.putAll(info);
                    }
                    UserAction.setChannelID(channelId_dt);
                    UserAction.onUserAction(eventName, true, -1L, -1L, data, false, false);
                }
            });
        } catch (Exception e) {
            reportErrorLog("ReportManager", "", e, -1, "reportData error", channelId_dt);
        }
    }

    public synchronized void reportErrorLog(final String eventName, final String action, final Throwable exception, final int retcode,
            final String retMsg, final String channelId_dt) {
        reportErrorLog(eventName, action, exception, retcode, retMsg, null, channelId_dt);
    }

    public synchronized void reportErrorLog(final String eventName, final String action, final Throwable exception, final int retcode,
            final HashMap<String, String> info, final String channelId_dt) {
        reportErrorLog(eventName, action, exception, retcode, null, info, channelId_dt);
    }

    /**
     * Full form of the error report; the two shorter overloads pass null for either info or
     * retMsg.
     */
    public synchronized void reportErrorLog(final String eventName, final String action, final Throwable exception, final int retcode,
            final String retMsg, final HashMap<String, String> info, final String channelId_dt) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        boolean isAllow = false;
        String reportErrorLog = UserAction.getCloudParas("reportErrorLog");
        if (!TextUtils.isEmpty(reportErrorLog) && reportErrorLog.equals("true")) {
            isAllow = true;
        }
        if (!isAllow) {
            return;
        }
        // The id is taken on the caller's thread before posting, so its timestamp is the call
        // time. The same id goes into the event map and the exception upload.
        final String logId = getSerialId();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String myaction = action;
                // A null action becomes empty, so the tag never contains the text "null".
                if (TextUtils.isEmpty(myaction)) {
                    myaction = "";
                }
                ArrayMap<String, String> data = new ArrayMap<>();
                data.put(KEY_REPORT_SERIEAID, logId);   //logId
                data.put(KEY_REPORT_TYPE, REPORT_TYPE_ERROR);
                data.put(KEY_REPORT_ACTION_NAME, myaction);
                data.put(KEY_REPORT_RET_CODE, retcode + "");
                data.put(KEY_REPORT_QQ_VERSION, Constant.QQ_VERSION);
                // A message longer than 5000 characters is split into 5000-character pieces named
                // retmsg_1, retmsg_2 and so on, each ending with ";". For example, 12000
                // characters give two pieces of 5000 and a retmsg_3 of 2000. Exactly 10000
                // characters give two pieces and no empty third. Messages of 5000 characters or
                // fewer stay as a single retmsg without ";".
                if (!TextUtils.isEmpty(retMsg) && retMsg.length() > 5000) {
                    HashMap<String, String> reportItem = new HashMap<String, String>();
                    String itemStr = retMsg;
                    int i = 1;
                    while (itemStr.length() > 5000) {
                        String str = itemStr.substring(0, 5000);
                        itemStr = itemStr.substring(5000);
                        reportItem.put(KEY_REPORT_RET_MSG + "_" + i, str + ";");
                        i++;
                    }
                    if (itemStr.length() > 0) {
                        reportItem.put(KEY_REPORT_RET_MSG + "_" + i, itemStr + ";");
                    }
                    data.putAll(reportItem);
                } else {
                    // A null retMsg reaches this branch and is stored as a null value under
                    // retmsg.
                    data.put(KEY_REPORT_RET_MSG, retMsg);
                }
                // The return code is sent twice, under retcode and under param_FailCode.
                data.put("param_FailCode", "" + retcode);
                if (info != null && info.size() > 0) {
                    data.putAll(info);
                }

                UserAction.setChannelID(channelId_dt);
                UserAction.onUserAction(eventName, true, -1L, -1L, data, true, true);

                // With eventName "pay" and an empty action, the tag is "pay_".
                String tag = eventName + "_" + myaction;
                StringBuilder sb = new StringBuilder("");
                // The upload text is retMsg, then "| ", then the flattened info, as in "timeout|
                // a=1&b=2"; each part is left out when it is empty.
                String sInfo = mapToString(info);
                if (!TextUtils.isEmpty(retMsg)) {
                    sb.append(retMsg).append("| ");
                }
                if (!TextUtils.isEmpty(sInfo)) {
                    sb.append(sInfo);
                }
                BuscardReport.getInstance().uploadExceptionToRDM(logId, tag, exception, sb.toString(), true, false, false, false);
            }
        });
    }

    /**
     * Builds the same fields as the error report, with two differences. It is gated by
     * checkIsAllowToReport instead of a cloud flag and is typed gray. The logid field and the
     * exception upload are added only when exception is non-null.
     */
    public synchronized void reportGrayLog(final String eventName, final String action, final Throwable exception, final int retcode,
            final String retMsg, final HashMap<String, String> info, final String channelId_dt) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            if (this.checkIsAllowToReport()) {
                final String logId = getSerialId();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String myaction = action;
                        if (TextUtils.isEmpty(myaction)) {
                            myaction = "";
                        }
                        ArrayMap<String, String> data = new ArrayMap<>();
                        if (exception != null) {
                            data.put(KEY_REPORT_SERIEAID, logId);   //logId
                        }
                        data.put(KEY_REPORT_TYPE, REPORT_TYPE_GRAY);
                        data.put(KEY_REPORT_ACTION_NAME, myaction);
                        data.put(KEY_REPORT_RET_CODE, retcode + "");
                        data.put(KEY_REPORT_QQ_VERSION, Constant.QQ_VERSION);

                        if (!TextUtils.isEmpty(retMsg) && retMsg.length() > 5000) {
                            HashMap<String, String> reportItem = new HashMap<String, String>();
                            String itemStr = retMsg;
                            int i = 1;
                            while (itemStr.length() > 5000) {
                                String str = itemStr.substring(0, 5000);
                                itemStr = itemStr.substring(5000);
                                reportItem.put(KEY_REPORT_RET_MSG + "_" + i, str + ";");
                                i++;
                            }
                            if (itemStr.length() > 0) {
                                reportItem.put(KEY_REPORT_RET_MSG + "_" + i, itemStr + ";");
                            }
                            data.putAll(reportItem);
                        } else {
                            data.put(KEY_REPORT_RET_MSG, retMsg);
                        }
                        data.put("param_FailCode", "" + retcode);
                        if (info != null && info.size() > 0) {
                            data.putAll(info);
                        }

                        UserAction.setChannelID(channelId_dt);
                        UserAction.onUserAction(eventName, true, -1L, -1L, data, true, true);

                        String tag = eventName + "_" + myaction;

                        StringBuilder sb = new StringBuilder("");
                        String sInfo = mapToString(info);
                        if (!TextUtils.isEmpty(retMsg)) {
                            sb.append(retMsg).append("| ");
                        }
                        if (!TextUtils.isEmpty(sInfo)) {
                            sb.append(sInfo);
                        }

                        if (exception != null) {
                            BuscardReport.getInstance().uploadExceptionToRDM(logId, tag, exception, sb.toString(), true, false, false, false);
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            // Catches only failures on the caller's thread, such as a failed post; a failure
            // inside the runnable happens on the handler thread and is not caught here. The upload
            // uses serial id "0" and falls back to "" when retMsg is empty.
            BuscardReport.getInstance().uploadExceptionToRDM("0", "reportGrayLog", throwable, !TextUtils.isEmpty(retMsg) ? retMsg : "", true, false, false, true);
        }
    }

    /**
     * Allows the report when any one of three checks holds: the cloud qq text contains
     * UserAction.getQQ(), the cloud imei text contains getUserID(), or the cloud version text
     * contains Constant.QQ_VERSION. For example, a cloud qq of "111,222" with QQ "222" gives true.
     * These are substring tests, and an empty value on either side never matches.
     */
    public boolean checkIsAllowToReport() {
        boolean isAllow = false;
        String qq = UserAction.getCloudParas("qq");
        String imei = UserAction.getCloudParas("imei");
        String version = UserAction.getCloudParas("version");
        String qqversion = Constant.QQ_VERSION;

        if ((!TextUtils.isEmpty(qq) && !TextUtils.isEmpty(UserAction.getQQ()) && qq.contains(UserAction.getQQ()))
                || (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(UserAction.getUserID()) && imei.contains(UserAction.getUserID()))
                || (!TextUtils.isEmpty(qqversion) && !TextUtils.isEmpty(version) && version.contains(qqversion))) {
            isAllow = true;
        }

        return isAllow;
    }

    /**
     * Returns the current time in milliseconds, then "_", then the QQ id, as in "1234_567". A null
     * QQ yields "1234_null" through string concatenation.
     */
    public String getSerialId() {
        String val = String.valueOf(System.currentTimeMillis());
        String qq = UserAction.getQQ();
        return val + "_" + qq;
    }

    /**
     * Public wrapper that returns the same key=value text used in the error upload message.
     */
    public String buildParams(HashMap<String, String> map) {
        return mapToString(map);
    }

    /**
     * Joins the entries as key=value separated by "&" in HashMap iteration order, which is not
     * fixed. Null values become "", so {a=1, b=null} gives "a=1&b=" or "b=&a=1". A null or empty
     * map gives "".
     */
    private String mapToString(HashMap<String, String> map) {
        String s = "";

        if (map == null || map.size() == 0) {
            return s;
        }

        StringBuilder paramString = new StringBuilder("");
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            java.util.Map.Entry<String, String> entry = iterator.next();
            if (entry == null) {
                continue;
            }
            if (paramString.length() != 0) {
                paramString.append("&");
            }

            // An entry with an empty or null key adds no key=value pair.
            if (!TextUtils.isEmpty(entry.getKey())) {
                paramString.append(entry.getKey());
                paramString.append("=");
                paramString.append(entry.getValue() != null ? entry.getValue().toString() : "");
            }
        }
        s = paramString.toString();

        return s;
    }
}
