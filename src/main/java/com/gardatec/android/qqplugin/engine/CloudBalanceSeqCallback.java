/*
 * Wraps a success result from CloudBalanceEngine's result hook. accept calls
 * BalanceCallback.onBalanceSuccess with seq, parameters and parsed JSON; the engine fills seq from
 * its eventId argument.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.BalanceCallback;

/**
 * balance
 */
class CloudBalanceSeqCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<BalanceCallback> {
    final CloudBalanceEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    CloudBalanceSeqCallback(CloudBalanceEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(BalanceCallback callback) {
        callback.onBalanceSuccess(seq, params, gson);
    }
}
