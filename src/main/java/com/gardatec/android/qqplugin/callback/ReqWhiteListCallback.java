/*
 * Result callback for the white-list request: both outcomes get the request map and JSON response,
 * and failure also gets a ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface ReqWhiteListCallback extends ActionCallback {
    void onWhiteListSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onWhiteListFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
