/*
 * Result callback for the Recommand request: both outcomes get the request map and JSON response,
 * and failure also gets a ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface RecommandCallback extends ActionCallback {
    void onRecommandSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onRecommandFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
