package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Refund result.
 */
public interface RefundListener extends CallbackBase {
    void onRefundResult(ArrayMap<String, String> params, JsonObject response);
    void onRefundError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
