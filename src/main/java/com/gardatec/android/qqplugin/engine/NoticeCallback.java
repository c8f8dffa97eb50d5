/*
 * Carries a notice query success as a CallbackAction. accept calls NoticeListener.onNoticeSuccess
 * with seq, parameters and parsed JSON. NoticeEngine fills seq from the first argument of its
 * result hook.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.NoticeListener;

/**
 * notice
 */
class NoticeCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<NoticeListener> {
    final NoticeEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    NoticeCallback(NoticeEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(NoticeListener callback) {
        callback.onNoticeSuccess(seq, params, gson);
    }
}
