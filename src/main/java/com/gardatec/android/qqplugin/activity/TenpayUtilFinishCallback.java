package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.net.callback.HomeKeyListener;

/**
 * Closes the activity when the Home key is pressed.
 */
class TenpayUtilFinishCallback implements HomeKeyListener {
    final TenpayUtilActivity activity;
    TenpayUtilFinishCallback(TenpayUtilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHomeKey() {
        activity.finish();
    }
}
