/*
 * Wraps a recommendation query error. accept calls RecommendListener.onRecommendError with the
 * seq, parameter map and parsed JSON captured when RecommendEngine's response hook ran, passing
 * them in that order.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.RecommendListener;

/**
 * query
 */
class RecommendWithSeqCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<RecommendListener> {
    final RecommendEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    RecommendWithSeqCallback(RecommendEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(RecommendListener callback) {
        callback.onRecommendError(seq, params, gson);
    }
}
