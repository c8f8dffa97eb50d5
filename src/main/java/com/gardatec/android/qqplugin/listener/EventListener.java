package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Activity push (event) query result.
 */
public interface EventListener extends CallbackBase {
    void onEventSuccess(ArrayMap<String, String> params, JsonObject response);
    void onEventError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
