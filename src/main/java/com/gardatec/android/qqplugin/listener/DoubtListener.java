package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Doubtful-load report result.
 */
public interface DoubtListener extends CallbackBase {
    void onDoubtResult(ArrayMap<String, String> params, JsonObject response);
    void onDoubtError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
