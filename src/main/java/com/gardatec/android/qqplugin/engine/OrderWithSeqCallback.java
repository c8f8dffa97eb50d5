/*
 * Wraps an order query error. accept calls OrderListener.onOrderError with the seq, parameter map
 * and parsed JSON that OrderEngine's response hook captured, in that order.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.OrderListener;

/**
 * queryorder
 */
class OrderWithSeqCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<OrderListener> {
    final OrderEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    OrderWithSeqCallback(OrderEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(OrderListener callback) {
        callback.onOrderError(seq, params, gson);
    }
}
