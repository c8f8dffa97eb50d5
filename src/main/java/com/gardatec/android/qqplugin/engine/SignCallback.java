/*
 * Defers a sign result as a CallbackAction. accept calls SignListener.onSignResult with the
 * captured seq, parameter map and parsed JSON; the VerifyPhoneCodeRequest reference is stored
 * alongside them.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.SignListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class SignCallback implements CallbackAction<SignListener> {
    final VerifyPhoneCodeRequest outer;
    final int seq;
    final ArrayMap params;
    final JsonObject gson;

    SignCallback(VerifyPhoneCodeRequest outer, int seq, ArrayMap params, JsonObject gson) {
        this.outer = outer;
        this.seq = seq;
        this.params = params;
        this.gson = gson;
    }

    @Override
    public void accept(SignListener callback) {
        callback.onSignResult(seq, params, gson);
    }
}
