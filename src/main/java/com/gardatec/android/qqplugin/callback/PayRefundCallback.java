/*
 * Declares the refund callback, which reports only failures: an error string map and the raw JSON,
 * optionally preceded by a numeric error code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * 退票回调
 */
public interface PayRefundCallback extends CallbackBase {

    public void onFailure(ArrayMap<String,String> error, JsonObject original);

    public void onFailureWithCode(int errorCode, ArrayMap<String,String> error, JsonObject original);
}
