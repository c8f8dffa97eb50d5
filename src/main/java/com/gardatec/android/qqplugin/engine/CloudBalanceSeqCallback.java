package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.listener.BalanceCallback;

/**
 * balance
 */
class CloudBalanceSeqCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<BalanceCallback> {
    final CloudBalanceEngine engine;
    final int seq;
    final ArrayMap params;
    final r gson;

    CloudBalanceSeqCallback(CloudBalanceEngine engine, int seq, ArrayMap params, r gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void onResponse(BalanceCallback callback) {
        // Success delivery: seq here is the eventId handed in by
        // CloudBalanceEngine.onResultParsed, not a response sequence number.
        callback.onBalanceSuccess(seq, params, gson);
    }
}
