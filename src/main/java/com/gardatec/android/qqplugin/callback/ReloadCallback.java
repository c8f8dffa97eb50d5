package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Notice query result; seq is the id the query was sent with.
 */
public interface ReloadCallback extends CallbackBase {
    void onNoticeQueried(int seq, ArrayMap<String, String> params, JsonObject response);
    void onRetryIgnored(int retCode, ArrayMap<String, String> params, JsonObject response);
}
