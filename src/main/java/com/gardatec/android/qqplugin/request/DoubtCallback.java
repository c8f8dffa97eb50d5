/*
 * Carries the params and response of a successful doubt request so the base class can deliver them
 * to each PayResultCallback through the two-argument onResult.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayResultCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class DoubtCallback implements CallbackAction<PayResultCallback> {
    final DoubtRequest request;
    final ArrayMap params;
    final JsonObject callback;
    DoubtCallback(DoubtRequest request, ArrayMap params, JsonObject callback) {
        this.request = request;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Passes only the params and response; the stored request is not handed on.
     */
    @Override
    public void accept(PayResultCallback resultCallback) {
        resultCallback.onResult(params, callback);
    }
}
