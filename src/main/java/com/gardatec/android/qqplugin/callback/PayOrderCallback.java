/*
 * Declares the order-request callback: a response arrives as a string map plus the raw JSON,
 * either alone or with a numeric error code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * 订单接口回调
 */
public interface PayOrderCallback extends CallbackBase {
    public void onResponse(ArrayMap<String,String> data, JsonObject original);

    public void onResponseWithCode(int error, ArrayMap<String,String> data, JsonObject original);
}
