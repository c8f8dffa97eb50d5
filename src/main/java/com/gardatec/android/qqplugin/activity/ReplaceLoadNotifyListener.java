/*
 * Notify callback for ReplaceLoadActivity that only logs the completion result under the CFT tag
 * and changes no state.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.callback.INotifyCallback;
import com.gardatec.android.qqplugin.util.LogUtil;

import org.json.JSONObject;

class ReplaceLoadNotifyListener implements INotifyCallback {
    final ReplaceLoadActivity activity;
    ReplaceLoadNotifyListener(ReplaceLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotifyComplete(JSONObject result) {
        LogUtil.log("CFT", "onNotifyComplete: " + result);
    }
}
