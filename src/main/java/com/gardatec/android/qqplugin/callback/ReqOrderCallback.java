/*
 * Result callback for the order request: both outcomes receive the request map and JSON response,
 * and failure adds a ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface ReqOrderCallback extends ActionCallback {
    void onReqOrderSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onReqOrderFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
