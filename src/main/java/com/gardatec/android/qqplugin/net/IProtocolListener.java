/*
 * Receives a finished request's sequence, error code, request params and response body.
 */
package com.gardatec.android.qqplugin.net;

import android.support.v4.util.ArrayMap;

public interface IProtocolListener {
    public void onProtocoRequestFinish(int seq, int errCode, ArrayMap<String, String> result, byte[] resultBytes);
}
