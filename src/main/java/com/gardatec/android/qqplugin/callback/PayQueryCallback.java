/*
 * Declares the payment-query callback, whose two onQueryResult overloads deliver a string map and
 * extra JSON; the second adds a separate real error code beside errorCode.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * 支付查询回调
 */
public interface PayQueryCallback extends CallbackBase {

    public void onQueryResult(int errorCode, ArrayMap<String,String> data, JsonObject extra);


    public void onQueryResult(int errorCode, int realErrorCode, ArrayMap<String,String> data, JsonObject extra);
}
