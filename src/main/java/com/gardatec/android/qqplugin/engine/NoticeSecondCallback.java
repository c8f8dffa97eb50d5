/*
 * Wraps a notice query error. accept calls NoticeListener.onNoticeError with the seq, parameters
 * and parsed JSON that NoticeEngine's response hook captured.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.NoticeListener;

/**
 * notice
 */
class NoticeSecondCallback implements com.gardatec.android.qqplugin.net.callback.CallbackAction<NoticeListener> {
    final NoticeEngine engine;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    NoticeSecondCallback(NoticeEngine engine, int seq, ArrayMap params, JsonObject gson) {
        this.engine = engine;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(NoticeListener callback) {
        callback.onNoticeError(seq, params, gson);
    }
}
