/*
 * Result callback for the doubt request: both outcomes receive the request map and JSON response,
 * and failure adds a ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface ReqDoubtCallback extends ActionCallback {
    void onReqDoubtSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onReqDoubtFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
