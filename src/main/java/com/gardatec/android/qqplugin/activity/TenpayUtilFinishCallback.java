/*
 * Callback whose onFinish simply finishes the TenpayUtilActivity it holds.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.net.callback.FinishCallback;

class TenpayUtilFinishCallback implements FinishCallback {
    final TenpayUtilActivity activity;
    TenpayUtilFinishCallback(TenpayUtilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
