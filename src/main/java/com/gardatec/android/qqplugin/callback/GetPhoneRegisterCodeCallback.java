/*
 * Result callback for requesting a phone registration code: success gets the request map and JSON
 * response, and failure also gets an int ret code.
 */
package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface GetPhoneRegisterCodeCallback extends ActionCallback {
    void onGetPhoneRegisterCodeSuccessed(ArrayMap<String,String> req , JSONObject resp);
    void onGetPhoneRegisterCodeFailed(int ret , ArrayMap<String,String> req , JSONObject resp);
}
