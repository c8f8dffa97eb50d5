/*
 * Carries the request code, params and response of a put-order request and delivers them to each
 * PayQueryCallback through onQueryResult.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayQueryCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PutOrderCallback implements CallbackAction<PayQueryCallback> {
    final PutOrderRequest request;
    /**
     * Holds the request code passed in by PutOrderRequest, not a list position.
     */
    final int index;
    final ArrayMap params;
    final JsonObject callback;
    PutOrderCallback(PutOrderRequest request, int index, ArrayMap params, JsonObject callback) {
        this.request = request;
        this.index = index;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void accept(PayQueryCallback queryCallback) {
        queryCallback.onQueryResult(index, params, callback);
    }
}
