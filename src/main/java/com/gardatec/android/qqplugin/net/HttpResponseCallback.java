/*
 * Delivers the result of a request: success with its request code, parameters and JSON data, or
 * failure with an added error code.
 */
package com.gardatec.android.qqplugin.net;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;

public interface HttpResponseCallback {
	public void onRequestSuccessed(int requestCode,ArrayMap<String, String> requestParams, JsonObject responseData);
	public void onRequestFailed(int errCode,int requestCode,ArrayMap<String, String> requestParams, JsonObject responseData);
}
