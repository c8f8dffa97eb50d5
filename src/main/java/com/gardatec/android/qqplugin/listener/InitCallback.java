/*
 * Receives SDK initialization results; both outcomes carry the request parameters and JSON
 * response, and failure also carries a return code.
 */
package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * SDK init result.
 */
public interface InitCallback extends CallbackBase {
    void onInitSuccess(ArrayMap<String, String> params, JsonObject response);
    void onInitError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
