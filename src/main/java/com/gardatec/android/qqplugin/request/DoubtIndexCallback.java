/*
 * Carries a doubt request result with an extra int, which DoubtRequest fills with the error code
 * on failure; accept hands that int to the three-argument onResult.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayResultCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class DoubtIndexCallback implements CallbackAction<PayResultCallback> {
    final DoubtRequest request;
    final int index;
    final ArrayMap params;
    final JsonObject callback;

    DoubtIndexCallback(DoubtRequest request, int index, ArrayMap params, JsonObject callback) {
        this.request = request;
        this.index = index;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void accept(PayResultCallback resultCallback) {
        resultCallback.onResult(index, params, callback);
    }
}
