/*
 * Error counterpart of EventCallback. It captures the seq, parameters and parsed JSON when
 * EventEngine's response hook fires, and accept hands all three, in that order, to
 * EventListener.onEventError.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.EventListener;

/**
 * query
 */
class EventWithSeqCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<EventListener> {
    final EventEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    EventWithSeqCallback(EventEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(EventListener callback) {
        callback.onEventError(seq, params, gson);
    }
}
