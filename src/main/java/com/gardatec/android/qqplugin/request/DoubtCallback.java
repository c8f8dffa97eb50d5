package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.callback.PayResultCallback;
import com.gardatec.android.qqplugin.net.callback.ResponseCallback;

class DoubtCallback implements ResponseCallback<PayResultCallback> {
    final DoubtRequest request;
    final ArrayMap params;
    final r callback;
    DoubtCallback(DoubtRequest request, ArrayMap params, r callback) {
        this.request = request;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onResult(PayResultCallback resultCallback) {
        resultCallback.onResult(params, callback);
    }
}
