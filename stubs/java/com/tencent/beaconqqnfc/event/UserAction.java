// Stand-in for the vendor's event-report SDK (not this project's code): it sends nothing and
// writes each event to the log (tag "UserAction"). Cloud parameters come from the JVM settings
// beacon.cloud.<name> (none by default).
package com.tencent.beaconqqnfc.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UserAction {

    private static final String TAG = "UserAction";

    private static String sAppKey;
    private static String sSdkVersion;
    private static String sUserId;
    private static String sQQ;
    private static String sChannelId;

    public static void setAppkey(String appKey) {
        sAppKey = appKey;
    }

    public static void setSDKVersion(String version) {
        sSdkVersion = version;
    }

    public static void setUserID(String userId) {
        sUserId = userId;
    }

    public static String getUserID() {
        return sUserId;
    }

    public static void setQQ(String qq) {
        sQQ = qq;
    }

    public static String getQQ() {
        return sQQ;
    }

    public static void setChannelID(String channelId) {
        sChannelId = channelId;
    }

    public static void setLogAble(boolean logAble, boolean detail) {
    }

    public static boolean initUserAction(Context context) {
        Log.i(TAG, "init appkey=" + sAppKey + " sdk=" + sSdkVersion + " user=" + sUserId + " qq=" + sQQ);
        return true;
    }

    public static String getCloudParas(String name) {
        return System.getProperty("beacon.cloud." + name);
    }

    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
            Map<String, String> params, boolean isRealTime, boolean isImmediatelyUpload) {
        Log.i(TAG, "event=" + eventName + " channel=" + sChannelId + " succeed=" + isSucceed
                + " elapse=" + elapse + " size=" + size + " params=" + params);
        return true;
    }
}
