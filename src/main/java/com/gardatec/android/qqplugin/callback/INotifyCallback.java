/*
 * Receives the JSON response of a notify request and has no failure method.
 */
package com.gardatec.android.qqplugin.callback;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;

import org.json.JSONObject;

public interface INotifyCallback extends ActionCallback {
    void onNotifyComplete(JSONObject resp);
}
