/*
 * Receives JSON results tagged with a hint and a request type, split into success, error and
 * empty-data outcomes.
 */
package com.gardatec.android.qqplugin.presenter;

import org.json.JSONObject;

public interface IBLCallbackProxy {
	void onBLCallback(String hint, int requestType, JSONObject objResult);
	void onBLCallbackError(String hint, int requestType, JSONObject objResult);
	void onBLCallbackDataEmpty(String hint, int requestType,
			JSONObject objResult);
}
