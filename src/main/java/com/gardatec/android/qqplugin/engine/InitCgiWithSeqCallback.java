/*
 * Defers an init error notification. accept calls InitCallback.onInitError with the seq, parameter
 * map and parsed JSON captured at construction, in that order, so the listener gets them
 * unchanged.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.InitCallback;

/**
 * init
 */
class InitCgiWithSeqCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<InitCallback> {
    final InitEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    InitCgiWithSeqCallback(InitEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(InitCallback callback) {
        callback.onInitError(seq, params, gson);
    }
}
