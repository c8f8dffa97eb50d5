/*
 * Receiver that finishes TenpayUtilActivity on any broadcast it receives, but only when the
 * activity is not already finishing and its mExitEnable flag is set.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TenpayUtilExitReceiver extends BroadcastReceiver {
    final TenpayUtilActivity activity;
    TenpayUtilExitReceiver(TenpayUtilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity != null && activity.isFinishing() == false && activity.mExitEnable) {
            activity.finish();
        }
    }
}
