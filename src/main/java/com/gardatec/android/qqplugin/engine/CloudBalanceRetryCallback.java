/*
 * Wraps an error result from CloudBalanceEngine's response hook. accept calls
 * BalanceCallback.onBalanceError with the captured seq, parameter map and parsed JSON, so the
 * listener receives them exactly as they were when the hook ran.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.BalanceCallback;

/**
 * balance
 */
class CloudBalanceRetryCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<BalanceCallback> {
    final CloudBalanceEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    CloudBalanceRetryCallback(CloudBalanceEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(BalanceCallback callback) {
        callback.onBalanceError(seq, params, gson);
    }
}
