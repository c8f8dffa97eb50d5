/*
 * Result callback for SDK initialisation: success gets the request map and JSON response, and
 * failure adds a ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface InitCallback extends ActionCallback {
    void onInitSdkSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onInitSdkFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
