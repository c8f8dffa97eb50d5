package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Phone code request result.
 */
public interface CgiRequestListener extends CallbackBase {
    void onCgiSuccess(ArrayMap<String, String> params, JsonObject response);
    void onCgiError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
