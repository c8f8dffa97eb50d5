/*
 * Packages a CGI success result as a CallbackAction that can be posted now and applied to a
 * CgiRequestListener later. accept hands the stored parameter map and parsed JSON reply to
 * onCgiSuccess unchanged.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.CgiRequestListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

/**
 * 回调请求
 */
class CgiRequestCallback implements CallbackAction<CgiRequestListener> {
    final PhoneCodeRequest engine;
    final ArrayMap params;
    final JsonObject gson;

    CgiRequestCallback(PhoneCodeRequest engine, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(CgiRequestListener callback) {
        callback.onCgiSuccess(params, gson);
    }
}
