/*
 * A tip whose show step displays nothing itself: it sends the exit broadcast for the stored
 * activity. Every other tip field passes unchanged to the TipsInfo constructor.
 */
package com.gardatec.android.qqplugin.device;

import android.app.Activity;
import android.os.Bundle;

import com.gardatec.android.qqplugin.util.TipsInfo;
import com.gardatec.android.qqplugin.util.Utils;

final class ActivityFinishTask extends TipsInfo {
    final Activity activity;

    ActivityFinishTask(int i, String s, String s1, String s2, int j, int k, String s3, int l, int i1, String s4, String s5, String s6, String s7,
                              Bundle bundle, int j1, Activity activity1) {
        super(i, s, s1, s2, j, k, s3, l, i1, s4, s5, s6, s7, bundle, j1);
        activity = activity1;
    }

    @Override
    public void show() {
        Utils.sendExitBroadcast(activity);
    }

}
