package com.gardatec.android.qqplugin.activity;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.EngineCallback;
import com.gardatec.android.qqplugin.util.LogUtil;

/**
 * Engine callback that only logs the result; the activity it holds is never used here.
 */
class ReplaceLoadNotifyListener implements EngineCallback {
    final ReplaceLoadActivity activity;
    ReplaceLoadNotifyListener(ReplaceLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotifyComplete(JsonObject result) {
        LogUtil.log("CFT", "onNotifyComplete: " + result);
    }
}
