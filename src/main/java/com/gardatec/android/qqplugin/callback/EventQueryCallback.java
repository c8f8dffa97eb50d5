package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Activity push (event) query result.
 */
public interface EventQueryCallback extends CallbackBase {
    void onEventQueried(ArrayMap<String, String> params, JsonObject response);
    void onQueryIgnored(int retCode, ArrayMap<String, String> params, JsonObject response);
}
