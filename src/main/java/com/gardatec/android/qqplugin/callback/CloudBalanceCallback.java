package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Cloud balance result; seq is the id the query was sent with.
 */
public interface CloudBalanceCallback extends CallbackBase {
    void onCloudBalanceQueried(int seq, ArrayMap<String, String> params, JsonObject response);
    void onCloseIgnored(int retCode, ArrayMap<String, String> params, JsonObject response);
}
