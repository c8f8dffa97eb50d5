/*
 * Wraps a successful recommendation query result. accept calls
 * RecommendListener.onRecommendSuccess with the captured parameter map and parsed JSON, without a
 * seq because the success hook provides none.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.RecommendListener;

/**
 * query
 */
class RecommendCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<RecommendListener> {
    final RecommendEngine engine;
    final ArrayMap params;
    final JsonObject gson;

    RecommendCallback(RecommendEngine engine, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(RecommendListener callback) {
        callback.onRecommendSuccess(params, gson);
    }
}
