package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Whitelist result.
 */
public interface PageCallback extends CallbackBase {
    void onWhitelistResult(ArrayMap<String, String> params, JsonObject response);
    void onWhitelistError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
