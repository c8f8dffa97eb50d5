package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Refund result.
 */
public interface RefundListener extends CallbackBase {
    void onEmptyResponse(ArrayMap<String, String> params, JsonObject response);
    void onResultResponse(int retCode, ArrayMap<String, String> params, JsonObject response);
}
