/*
 * Error-side counterpart of CgiRequestCallback. It captures the sequence number, request
 * parameters and parsed JSON of a CGI call, and accept forwards all three, in that order, to the
 * listener's onCgiError.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.CgiRequestListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

/**
 * 回调请求
 */
class CgiRequestWithSeqCallback implements CallbackAction<CgiRequestListener> {
    final PhoneCodeRequest engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    CgiRequestWithSeqCallback(PhoneCodeRequest engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(CgiRequestListener callback) {
        callback.onCgiError(seq, params, gson);
    }
}
