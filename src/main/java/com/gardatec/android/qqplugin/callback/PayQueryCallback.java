package com.gardatec.android.qqplugin.callback;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.net.callback.NetCallback;

/**
 * 支付查询回调
 */
public interface PayQueryCallback extends NetCallback {

    /**
     * Query result with one code; the overload below also carries realErrorCode.
     */
    public void onQueryResult(int errorCode, ArrayMap<String,String> data, r extra);


    public void onQueryResult(int errorCode, int realErrorCode, ArrayMap<String,String> data, r extra);
}
