/*
 * Wraps a successful activity query result as a CallbackAction. accept passes the stored parameter
 * map and parsed JSON reply to EventListener.onEventSuccess, without a seq because the success
 * hook supplies none.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.EventListener;

/**
 * query
 */
class EventCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<EventListener> {
    final EventEngine engine;
    final ArrayMap params;
    final JsonObject gson;

    EventCallback(EventEngine engine, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(EventListener callback) {
        callback.onEventSuccess(params, gson);
    }
}
