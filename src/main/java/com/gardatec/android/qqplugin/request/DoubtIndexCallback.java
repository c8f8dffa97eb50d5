package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.callback.PayResultCallback;
import com.gardatec.android.qqplugin.net.callback.ResponseCallback;

class DoubtIndexCallback implements ResponseCallback<PayResultCallback> {
    final DoubtRequest request;
    final int index;
    final ArrayMap params;
    final r callback;

    DoubtIndexCallback(DoubtRequest request, int index, ArrayMap params, r callback) {
        this.request = request;
        this.index = index;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onResult(PayResultCallback resultCallback) {
        resultCallback.onResult(index, params, callback);
    }
}
