// Stand-in for the vendor's crash-report SDK (not this project's code): it uploads nothing and
// writes each caught exception to the log (tag "CrashReport").
package com.tencent.feedback.eup;

import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static boolean handleCatchException(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        Log.e(TAG, "thread=" + (thread != null ? thread.getName() : "") + " message=" + extraMessage, throwable);
        return true;
    }
}
