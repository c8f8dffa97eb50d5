package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Phone code request result.
 */
public interface CardOperationCallback extends CallbackBase {
    void onQueryFailed(int retCode, ArrayMap<String, String> params, JsonObject response);
    void onVoidResult(ArrayMap<String, String> params, JsonObject response);
}
