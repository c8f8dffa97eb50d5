/*
 * Defers an init success notification. accept calls InitCallback.onInitSuccess with the parameter
 * map and parsed JSON captured at construction, passing no sequence number.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.InitCallback;

/**
 * init
 */
class InitCgiCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<InitCallback> {
    final InitEngine engine;
    final ArrayMap params;
    final JsonObject gson;

    InitCgiCallback(InitEngine engine, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(InitCallback callback) {
        callback.onInitSuccess(params, gson);
    }
}
