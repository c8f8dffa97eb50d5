/*
 * Holds what HttpRequestBase needs to finish a reply: the caller's request id and params, the URL,
 * and whether to decrypt the body and with which key index.
 */
package com.gardatec.android.qqplugin.net;

import android.support.v4.util.ArrayMap;

class PendingRequest {

    final IProtocolListener owner;
    public String url;
    public int requestId;
    public ArrayMap<String, String> params;
    public ArrayMap<String, String> signedParams;
    public boolean useEncryption;
    public int encryptKeyIndex;

    PendingRequest(IProtocolListener requestBase) {
        owner = requestBase;
        useEncryption = false;
        encryptKeyIndex = 0;
    }
}
