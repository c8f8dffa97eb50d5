/*
 * Measures elapsed wall-clock time for named blocks. begin stores System.currentTimeMillis() in a
 * shared static map, and end subtracts that value, logs block, cost and info, and returns the
 * milliseconds.
 */
package com.gardatec.android.qqplugin.util;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

public class TimerUtils {

    private final static String TAG = "TimerUtils";
    private static ArrayMap<String,Long> timeCollector = new ArrayMap<String,Long>();

    public static void begin(String block) {
        if (TextUtils.isEmpty(block)) {
            timeCollector.put("", System.currentTimeMillis());
        } else {
            timeCollector.put(block, System.currentTimeMillis());
        }
    }

    public static long end(String block) {
        return end(block, null);
    }

    public static long end(String block, String info) {
        Long beginTime;
        if (TextUtils.isEmpty(block)) {
            beginTime = timeCollector.get("");
        } else {
            beginTime = timeCollector.get(block);
        }
        // A null or empty name maps to the "" key in both methods. Without a prior begin the
        // result is -1. The entry is never removed, so repeated end calls all measure from the
        // same begin.
        if (beginTime == null) {
            return -1;
        }
        Long costTime = System.currentTimeMillis() - beginTime;
        LogUtil.d(TAG, "Block: " + block + "  cost: " + costTime + "  info: " + info);
        return costTime;
    }

}
