package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Put-order result: the parsed reply on success, the code on failure.
 */
public interface AgreementCallback extends CallbackBase {
    void onPutOrderResult(ArrayMap<String, String> params, JsonObject response);
    void onPutOrderError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
