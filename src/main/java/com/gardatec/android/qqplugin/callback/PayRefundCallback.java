package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.net.callback.NetCallback;

/**
 * 退票回调
 */
public interface PayRefundCallback extends NetCallback {

    /**
     * Failure details as string fields; the overload below adds a numeric code.
     */
    public void onFailure(ArrayMap<String,String> error, r original);

    public void onFailureWithCode(int errorCode, ArrayMap<String,String> error, r original);
}
