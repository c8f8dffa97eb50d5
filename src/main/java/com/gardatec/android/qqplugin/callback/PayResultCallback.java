/*
 * Declares the payment-result callback with two onResult overloads, each passing a string map and
 * extra JSON; one also carries an error code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * 支付结果回调
 */
public interface PayResultCallback extends CallbackBase {
    public void onResult(ArrayMap<String,String> data, JsonObject extra);


    public void onResult(int errorCode, ArrayMap<String,String> data, JsonObject extra);
}
