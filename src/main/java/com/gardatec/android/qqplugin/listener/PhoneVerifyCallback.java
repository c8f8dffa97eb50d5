package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Phone code verification result: the code on failure, the reply on success.
 */
public interface PhoneVerifyCallback extends CallbackBase {
    void onNfcCardRefreshed(int seq, ArrayMap<String, String> params, JsonObject response);
    void onCardError(ArrayMap<String, String> params, JsonObject response);
}
