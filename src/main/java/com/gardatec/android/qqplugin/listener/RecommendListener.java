package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Recommendation query result.
 */
public interface RecommendListener extends CallbackBase {
    void onRecommendSuccess(ArrayMap<String, String> params, JsonObject response);
    void onRecommendError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
