/*
 * Wraps a successful order query result. accept passes the captured parameter map and parsed JSON
 * to OrderListener.onOrderSuccess, with no seq because the success hook has none.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.OrderListener;

/**
 * queryorder
 */
class OrderCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<OrderListener> {
    final OrderEngine engine;
    final ArrayMap params;
    final JsonObject gson;

    OrderCallback(OrderEngine engine, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(OrderListener callback) {
        callback.onOrderSuccess(params, gson);
    }
}
