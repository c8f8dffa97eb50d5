package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Load (recharge) step result.
 */
public interface ProgressCallback extends CallbackBase {
    void onRequestSucceeded(ArrayMap<String, String> params, JsonObject response);
    void onReloadFailed(int retCode, ArrayMap<String, String> params, JsonObject response);
}
