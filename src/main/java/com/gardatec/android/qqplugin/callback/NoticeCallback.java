package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Order list query result.
 */
public interface NoticeCallback extends CallbackBase {
    void onReloadPage(ArrayMap<String, String> params, JsonObject response);
    void onPayQueryIgnored(int retCode, ArrayMap<String, String> params, JsonObject response);
}
