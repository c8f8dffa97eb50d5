package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Cloud balance result; seq is the id the query was sent with.
 */
public interface BalanceCallback extends CallbackBase {
    void onBalanceSuccess(int seq, ArrayMap<String, String> params, JsonObject response);
    void onBalanceError(int seq, ArrayMap<String, String> params, JsonObject response);
}
