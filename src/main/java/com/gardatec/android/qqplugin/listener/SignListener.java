package com.gardatec.android.qqplugin.listener;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Phone code verification result: the reply on success, the code on failure.
 */
public interface SignListener extends CallbackBase {
    void onVerifyPhoneCodeResult(ArrayMap<String, String> params, JsonObject response);
    void onSignResult(int retCode, ArrayMap<String, String> params, JsonObject response);
}
