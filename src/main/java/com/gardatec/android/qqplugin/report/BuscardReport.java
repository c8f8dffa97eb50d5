/*
 * Collects event, performance, error and gray-test logs and forwards them to ReportManager, adding
 * the channel ids, activity id and city read from BaseCache to each one. One lazily created
 * instance holds the application context and a ReportManager, and the reporting methods are
 * synchronized on that instance, so reports from different threads are built one at a time.
 * setParam clears and rewrites the cache entries that the reporting methods read, so each report
 * carries the values from the most recent setParam call. uploadExceptionToRDM is a separate path:
 * it wraps a throwable, formats it with exceptionToString and passes it to CrashReport, either on
 * the caller's thread or on a named handler thread.
 */
package com.gardatec.android.qqplugin.report;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.HashMap;

/**
 * 上报日志的封装类，内部操作上报日志的API，以及添加城市。
 */
public class BuscardReport {
    /**
     * Name passed to HandlerUtils.getHandler, so every queued crash upload goes to the same
     * handler.
     */
    private static  final String UPLOAD_RDM_THREAD = "thread-upload-rdm";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BuscardReport mInstance;
    private Context mContext;
    private ReportManager mReportManager;

    private BuscardReport() {
        // Reads the application context from BuscardAppInterface, so that interface must already
        // hold an application when getInstance is first called.
        mContext = BuscardAppInterface.getInstance().getApplication().getApplicationContext();
        mReportManager = ReportManager.getInstance(mContext);
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized BuscardReport getInstance() {
        if (null == mInstance) {
            mInstance = new BuscardReport();
        }
        return mInstance;
    }

    /**
     * Passes the app key and qq value straight to ReportManager; this class keeps neither of them.
     */
    public void init(String appkey, String qq) {
        mReportManager.init(appkey, qq);
    }

    /**
     * 上报事件日志
     * 
     * @param eventName 事件的名字，比如打开乘车码、扫码打开乘车码等
     * @param curPageId 所在的页面的参数
     * @param curDotId 点击参数
     */
    public synchronized void reportDataLog(ReportConstant.ModuleEventName eventName, String actId, String prePageId, int curPageId,
            int curDotId) {
        // A null actId falls back to the value setParam cached; an empty string is kept as given.
        if (actId == null) {
            actId = BaseCache.getInstance(mContext.getApplicationContext()).getString("cache_from_actid", 0);
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        // Both channel ids come from the cache on every call, so a later setParam changes what the
        // next event carries.
        reportDataLog(eventName, channelId_dt, channelId_bi, actId, prePageId, curPageId, curDotId);
    }

    /**
     * 上报事件日志
     * 
     * @param eventName 事件的名字，比如打开乘车码、扫码打开乘车码等
     * @param curPageId 所在的页面的参数
     * @param curDotId 点击参数
     */
    public synchronized void reportDataLog(ReportConstant.ModuleEventName eventName, String channelId_dt, String channelId_bi,
            String actId, String prePageId, int curPageId, int curDotId) {
        // A null event name is dropped without any report, because eventName.toString() is needed
        // for both the event and the error path.
        if (eventName == null) {
            return;
        }
        try {
            String cityname = BaseCache.getInstance(mContext).getString("cache_city_name", 0);

            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("city", cityname);
            data.put("channelid", channelId_bi);
            data.put("channelid_dt", channelId_dt);
            data.put("actid", actId);
            data.put("prepageid", prePageId);
            data.put("pageid", String.valueOf(curPageId));
            // Each value is stored as a string; for example, curPageId 12 and curDotId 3 become
            // "12" and "3".
            data.put("dotid", "" + curDotId);

            mReportManager.reportDataLog(eventName.toString(), data, channelId_dt);
        } catch (Exception e) {
            // Any failure while building or sending the event is reported as a generic error with
            // retcode -1. This call is re-entrant on the same monitor, which Java allows.
            reportErrorLog(e, "reportData error, eventName=" + eventName.toString(), null);
        }
    }

    /**
     * 上报性能日志
     * 
     * @param moduleEventName
     * @param action
     * @param costtime
     */
    public synchronized void reportPerformanceLog(ReportConstant.ModuleEventName moduleEventName, String action, long costtime,
            HashMap<String, String> info) {
        // The caller's map is filled in place when one is given, so any existing "city" or
        // "channelid" keys in it are overwritten.
        if (info == null) {
            info = new HashMap<String, String>();
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        String cityname = BaseCache.getInstance(mContext).getString("cache_city_name", 0);
        // Unlike the error methods, performance logs also carry the cached city name.
        info.put("city", cityname);
        info.put("channelid", channelId_bi);
        info.put("channelid_dt", channelId_dt);
        // moduleEventName has no null check here, so a null value throws at toString() and is not
        // caught.
        mReportManager.reportPerformanceLog(moduleEventName.toString(), action, costtime, info, channelId_dt);
    }

    /**
     * 通用错误上报，通过exception区分。
     * 
     * @param exception
     * @param retMsg
     * @param info
     */
    public synchronized void reportErrorLog(Throwable exception, String retMsg, HashMap<String, String> info) {
        // Fills the caller's map in place when one is given; a null map is replaced by a new one,
        // so ReportManager always receives a map.
        if (info == null) {
            info = new HashMap<String, String>();
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        info.put("channelid", channelId_bi);
        info.put("channelid_dt", channelId_dt);
        // Every report from this overload goes under the OTHER module with tag "other_common" and
        // retcode -1.
        mReportManager.reportErrorLog(ReportConstant.ModuleEventName.OTHER.toString(), "other_common",
                exception, -1, retMsg, info, channelId_dt);
    }

    /**
     * 通用错误上报，带返回码
     * 
     * @param exception
     * @param retcode
     * @param retMsg
     * @param info
     */
    public synchronized void reportErrorLog(Throwable exception, int retcode, String retMsg,
            HashMap<String, String> info) {
        if (info == null) {
            info = new HashMap<String, String>();
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        info.put("channelid", channelId_bi);
        info.put("channelid_dt", channelId_dt);
        // Same as the overload above, except that the caller's retcode is passed instead of -1.
        mReportManager.reportErrorLog(ReportConstant.ModuleEventName.OTHER.toString(), "other_common",
                exception, retcode, retMsg, info, channelId_dt);
    }

    /**
     * 分类型上报
     * 
     * @param msgType
     * @param tag
     * @param exception
     * @param errorCode
     * @param errorMsg
     */
    public synchronized void reportErrorLog(ReportConstant.ModuleEventName msgType, String tag, Throwable exception, int errorCode,
            String errorMsg) {
        // Only this overload forwards to the six-argument ReportManager method: it passes a null
        // info map and reads no channel ids from the cache.
        mReportManager.reportErrorLog(msgType.toString(), tag, exception, errorCode, errorMsg, null);
    }

    /**
     * 分类型上报，带info参数
     * 
     * @param msgType
     * @param tag
     * @param exception
     * @param errorCode
     * @param info
     */
    public synchronized void reportErrorLog(ReportConstant.ModuleEventName msgType, String tag, Throwable exception, int errorCode,
            HashMap<String, String> info) {
        if (info == null) {
            info = new HashMap<String, String>();
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        info.put("channelid", channelId_bi);
        info.put("channelid_dt", channelId_dt);
        // Passes null as the error message; the caller's info map, with both channel ids added,
        // carries the details.
        mReportManager.reportErrorLog(msgType.toString(), tag, exception, errorCode, null, info, channelId_dt);
    }

    /**
     * 分类型上报
     * 
     * @param msgType
     * @param tag
     * @param exception
     * @param errorCode
     * @param errorMsg
     * @param info
     */
    public synchronized void reportErrorLog(ReportConstant.ModuleEventName msgType, String tag, Throwable exception, int errorCode,
            String errorMsg, HashMap<String, String> info) {
        if (info == null) {
            info = new HashMap<String, String>();
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        info.put("channelid", channelId_bi);
        info.put("channelid_dt", channelId_dt);
        mReportManager.reportErrorLog(msgType.toString(), tag, exception, errorCode, errorMsg, info, channelId_dt);
    }

    /**
     * 上报灰度测试错误日志
     * 
     * @param msgType
     * @param tag
     * @param exception
     * @param errorCode
     * @param errorMsg
     * @param info
     */
    public synchronized void reportGrayLog(ReportConstant.ModuleEventName msgType, String tag, Throwable exception, int errorCode,
            String errorMsg, HashMap<String, String> info) {
        if (info == null) {
            info = new HashMap<String, String>();
        }
        String channelId_dt = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_dengta", 0);
        String channelId_bi = BaseCache.getInstance(mContext)
                .getString("cache_from_channelid_bi", 0);
        info.put("channelid", channelId_bi);
        info.put("channelid_dt", channelId_dt);
        // Built the same way as the typed error report, but sent through
        // ReportManager.reportGrayLog.
        mReportManager.reportGrayLog(msgType.toString(), tag, exception, errorCode, errorMsg, info, channelId_dt);
    }

    /**
     * 记录崩溃(EUP)
     *
     * @param logId      异常名的后缀
     * @param tag        logcat tag
     * @param exception  崩溃的exception
     * @param msg        msg
     * @param printStack 是否打印堆栈
     * @param toLogcat   是否输出到logcat
     * @param stackToLogcat     堆栈是否打印到logcat
     * @param isNewThread 是否在上报线程中执行
     */
    public synchronized void uploadExceptionToRDM(final String logId, final String tag,
                                                                    final Throwable exception, final String msg, final boolean printStack, final boolean toLogcat, final boolean stackToLogcat, boolean isNewThread) {
        // When Constant.UPLOAD_CRASH_LOG is false, nothing is built or sent.
        if (Constant.UPLOAD_CRASH_LOG) {
            try {
                Throwable wrappedException = null;
                // The throwable is always wrapped, so every upload has the message
                // "BuscardCatchedException_" followed by logId (nothing follows when logId is
                // empty). When the exception is given, it is kept as the cause.
                if (exception == null) {
                    wrappedException = new RuntimeException("BuscardCatchedException_" + (TextUtils.isEmpty(logId) ? "" : logId));
                } else {
                    wrappedException = new RuntimeException("BuscardCatchedException_" + (TextUtils.isEmpty(logId) ? "" : logId), exception);
                }
                // A final copy is needed so the anonymous Runnable can capture it.
                final Throwable myexception = wrappedException;
                // With isNewThread, the formatting and the CrashReport call run later on the
                // handler thread, after this synchronized method has returned. Failures inside
                // that Runnable are not caught by the try below.
                if (isNewThread) {
                    final Handler rdmHandler =  HandlerUtils.getHandler(UPLOAD_RDM_THREAD);
                    rdmHandler.post(new Runnable() {
                        public void run() {
                            String expInfo = exceptionToString(tag,myexception, msg, printStack, toLogcat, stackToLogcat);
                            // A new, unstarted Thread object is passed as the thread argument,
                            // together with the formatted text as extra info.
                            CrashReport.handleCatchException(new Thread(), myexception, expInfo, null);
                        }
                    });
                } else {
                    String expInfo = exceptionToString(tag,wrappedException, msg, printStack, toLogcat, stackToLogcat);
                    CrashReport.handleCatchException(new Thread(), wrappedException, expInfo, null);
                }
            } catch (Throwable t) {
                // Any failure while building or posting is only written to the log, so callers
                // never see an exception from here.
                LogUtil.e("LogUtil", "ReportManager.getInstance().reportErrorLog throw exception;",t);
            }
        }

    }

    public void upToRDM(String tag, Throwable e,String msg) {
        // Goes through the two-argument generic error report with retcode -1; tag is not passed
        // on.
        getInstance().reportErrorLog(e, msg, null);
    }

    public void upToRDM(String tag,String msg) {
        upToRDM(tag,null,msg);
    }



    /**
     * Builds a text block that starts with a start marker line, then a msg line, optional stack
     * lines and an end marker line. Every line begins with the same prefix. For example, tag "Pay"
     * and time T give the prefix "Pay T ", so the first line reads "Pay T
     * -------->start<--------." with two spaces.
     */
    public static String exceptionToString(String tag,Throwable exception, String msg,
                                               boolean printStack, boolean toLogcat, boolean stackToLogcat) {
        // A null msg becomes "" before LogUtil.buildMsg runs, so buildMsg never receives null.
        if (msg == null) {
            msg = "";
        }
        msg = LogUtil.buildMsg(msg);
        StackTraceElement[] stackTraceElements = null;
        if (exception != null) {
            stackTraceElements = exception.getStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();

        //先拼装前缀的tag,时间等
        String s = tag + " " + Utils.getCurFormattedTime() + " ";
        stringBuilder.append(s).append(" -------->start<--------.").append("\n");
        stringBuilder.append(s).append(" msg:").append(msg).append("\n");

        if (toLogcat) {
            // Only the msg line goes to logcat here; the full block is logged further down, and
            // only when stackToLogcat is set.
            LogUtil.d(s,s + " msg:" + msg);
        }
        if (printStack) {
            stringBuilder.append(s).append(" info stack:").append("\n");
            // A null exception leaves stackTraceElements null, so the stack header is written with
            // no frames under it.
            if (stackTraceElements != null) {
                for (StackTraceElement traceElement : stackTraceElements) {
                    String stack = traceElement.toString();

                    //跳过LogUtil类的调用
                    if (!LogUtil.class.getName().equals(traceElement.getClassName())) {
                        stringBuilder.append(s).append(" ").append(stack).append("\n");
                    }

                }
            }
        }
        stringBuilder.append(s).append(" -------->end<--------.").append("\n\n");

        if (stackToLogcat) {
            LogUtil.d(s, stringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * 设置渠道号等
     */
    public void setParam(String extra_data, String json) {
        try {
            BaseCache baseCache = BaseCache.getInstance(mContext);
            // The four entries are removed before parsing, so values from an earlier entry never
            // carry over. If nothing below writes them back, they stay absent.
            baseCache.removeString("cache_from_channelid_dengta");
            baseCache.removeString("cache_from_channelid_bi");
            baseCache.removeString("cache_from_actid");
            baseCache.removeString("cache_from_h5url");

            String mChannelId_dt = null;
            String mChannelId_bi = null;
            String mActId = null;
            String mH5url = null;
            String[] keys = { "channel_id_dt", "channel_id_bi", "act_id", "h5url" };
            if (!TextUtils.isEmpty(extra_data)) { // 从外部H5链接跳转
                HashMap<String, String> optMap = Utils.parseValueFromH5OfOptions(extra_data, keys);
                mChannelId_dt = optMap.get("channel_id_dt");
                mChannelId_bi = optMap.get("channel_id_bi");
                mActId = optMap.get("act_id");
                mH5url = optMap.get("h5url");

                // Keys missing from extra_data come back from get as null, and those nulls are
                // what get stored.
                baseCache.putString("cache_from_channelid_dengta", mChannelId_dt, 0);
                baseCache.putString("cache_from_channelid_bi", mChannelId_bi, 0);
                baseCache.putString("cache_from_actid", mActId, 0);
                baseCache.putString("cache_from_h5url", mH5url, 0);
            } else if (!TextUtils.isEmpty(json)) { // 手Q内部跳转
                JsonParser jsonParser = new JsonParser();
                // JSON that is not an object makes getAsJsonObject throw; that exception, like bad
                // JSON, lands in the catch below.
                JsonObject jsonobj = jsonParser.parse(json).getAsJsonObject();

                // Both fields must be present, viewTag must be "busCard" and comeForm must be 4.
                // Otherwise the channel entries stay cleared, and activity id and H5 url are never
                // set on this path.
                if (jsonobj != null && jsonobj.getAsJsonPrimitive("viewTag") != null && jsonobj.getAsJsonPrimitive("comeForm") != null
                        && "busCard".equals(jsonobj.getAsJsonPrimitive("viewTag").getAsString())
                        && jsonobj.getAsJsonPrimitive("comeForm").getAsInt() == 4) {
                    // These fixed channel values replace the cleared entries; actid is left unset,
                    // so reportDataLog with a null actId will find no cached value.
                    baseCache.putString("cache_from_channelid_dengta", "1088", 0); // 固定渠道号
                    baseCache.putString("cache_from_channelid_bi", "Our85p00ha00002", 0); // 固定渠道号
                }
            }
        } catch (Exception e) {
            // Parsing errors, such as a comeForm that is not a number, are reported as a generic
            // error instead of being thrown to the caller.
            getInstance().reportErrorLog(e, "onCreate error ", null);
        }
    }
}
