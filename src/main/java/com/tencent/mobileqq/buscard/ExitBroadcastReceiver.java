/*
 * Kills the current process when a broadcast with action com.tencent.process.exit arrives.
 * registerReceiver and unregisterReceiver share one static receiver and a registration flag, so
 * repeated register calls attach it once and unregister acts only after a register. Both use the
 * application context, so the registration is not tied to the calling component.
 */
package com.tencent.mobileqq.buscard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.gardatec.android.qqplugin.util.LogUtil;

public class ExitBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = ExitBroadcastReceiver.class.getSimpleName();

    private static ExitBroadcastReceiver gInstance = null;
    private static boolean mIsRegistered = false;

    public static final String ACTION_PROCESS_EXIT = "com.tencent.process.exit";


    /**
     * Any Throwable, including one from logging, is caught and ignored, so a bad intent cannot
     * crash the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtil.d(TAG, "context:" + context + ",intent:" + intent);
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_PROCESS_EXIT.equals(action)) {
                    // This ends the whole process, not just one activity, for any sender that may
                    // deliver this action.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        } catch (Throwable th) {
        }
    }

    public static void registerReceiver(final Context context) {
        if (gInstance == null) {
            gInstance = new ExitBroadcastReceiver();
        }
        if (gInstance != null && (!mIsRegistered)) {
            mIsRegistered = true;
            try {
                // On API 33 and later, the receiver is registered as not exported, so only this
                // app and the system can deliver the exit action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(gInstance,
                            new IntentFilter(ACTION_PROCESS_EXIT), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(gInstance,
                            new IntentFilter(ACTION_PROCESS_EXIT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void unregisterReceiver(final Context context) {
        if (gInstance != null && mIsRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(gInstance);
                // The flag is cleared only after unregistering succeeds, so after a failed call
                // the next one tries again.
                mIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
