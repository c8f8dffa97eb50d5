package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Load (recharge) step result.
 */
public interface RechargeListener extends CallbackBase {
    void onRechargeResult(ArrayMap<String, String> params, JsonObject response);
    void onRechargeError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
