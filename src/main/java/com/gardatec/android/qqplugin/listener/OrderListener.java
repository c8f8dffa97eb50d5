package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Order list query result.
 */
public interface OrderListener extends CallbackBase {
    void onOrderSuccess(ArrayMap<String, String> params, JsonObject response);
    void onOrderError(int retCode, ArrayMap<String, String> params, JsonObject response);
}
