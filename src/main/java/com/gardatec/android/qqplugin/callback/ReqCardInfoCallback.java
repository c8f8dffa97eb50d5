/*
 * Result callback for the card info request: both outcomes get the request map and JSON response,
 * and failure also gets a ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface ReqCardInfoCallback extends ActionCallback {
    void onReqCardInfoSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onReqCardInfoFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
