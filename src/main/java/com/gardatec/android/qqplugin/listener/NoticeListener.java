package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Notice query result; seq is the id the query was sent with.
 */
public interface NoticeListener extends CallbackBase {
    void onNoticeSuccess(int seq, ArrayMap<String, String> params, JsonObject response);
    void onNoticeError(int seq, ArrayMap<String, String> params, JsonObject response);
}
