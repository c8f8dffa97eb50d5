/*
 * Completes pending verification requests when a network call returns its result. Each result is
 * matched by request id to the stored request JSON and reply target in the service's
 * pendingRequests. On success, the domain's token is recorded in the shared tokenMap. An "nfcInit"
 * reply then goes either through the caller's Messenger or, when none was stored, through the
 * service's result receiver.
 */
package com.gardatec.android.qqplugin.ipc;

import android.os.Messenger;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.r;
import com.gardatec.android.qqplugin.net.CgiCallback;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * Callback that the network layer invokes with a request id; the id must match an entry put into
 * pendingRequests before the request was sent.
 */
class CgiCallbackHandler implements CgiCallback {
    /**
     * Owner of pendingRequests, tokenMap and the reply methods used below.
     */
    final IpcService service;

    CgiCallbackHandler(IpcService ipcService) {
        service = ipcService;
    }

    /**
     * Result overload that carries response JSON: a non-empty domain with a non-empty token counts
     * as success, and every other case replies -2.
     */
    @Override
    public void onResult(int requestId, ArrayMap<String, String> arrayMap, r json) {
        // Removing rather than reading answers each id at most once; a repeated or unknown id gets
        // null and nothing is sent.
        Pair<Object, Messenger> packed = service.pendingRequests.remove(requestId);
        if (packed != null && packed.first != null) {
            // The stored first element is the original request JSON, which supplies the callback
            // name and origin echoed in the reply.
            String callback = Utils.getStringFromJson((r) packed.first, "callback", "");
            String webFrom = Utils.getStringFromJson((r) packed.first, "webfrom", "");
            try {
                if (packed.second == null) {
                    // no Messenger: reply through the result receiver
                    if (json != null) {
                        String domain = Utils.getStringFromJson(json, "domain", "");
                        String token = Utils.getStringFromJson(json, "token", "");
                        if (!TextUtils.isEmpty(domain)) {
                            if (!TextUtils.isEmpty(token)) {
                                // Later requests for this domain are checked against this stored
                                // token.
                                service.tokenMap.put(domain, token);
                                service.replyResultReceiver(webFrom, callback, 7, "nfcInit", 0, "", token);
                            } else {
                                // The "noright" marker makes a later tag discovery for this domain
                                // open BusCardActivity instead of binding the tag.
                                service.tokenMap.put(domain, "noright");
                                service.replyResultReceiver(webFrom, callback, 7, "nfcInit", -2, "verify failed!", "");
                            }
                        } else {
                            service.replyResultReceiver(webFrom, callback, 7, "nfcInit", -2, "verify failed!", "");
                        }
                    } else {
                        service.replyResultReceiver(webFrom, callback, 7, "nfcInit", -2, "verify failed!", "");
                    }
                } else { // reply through the Messenger
                    if (json != null) {
                        String domain = Utils.getStringFromJson(json, "domain", "");
                        String token = Utils.getStringFromJson(json, "token", "");
                        if (!TextUtils.isEmpty(domain)) {
                            if (!TextUtils.isEmpty(token)) {
                                service.tokenMap.put(domain, token);
                                service.replyWithToken((Messenger) packed.second, webFrom, callback, "nfcInit", 0, "", token);
                            } else {
                                service.tokenMap.put(domain, "noright");
                                service.replyWithToken((Messenger) packed.second, webFrom, callback, "nfcInit", -2, "verify failed!", "");
                            }
                        } else {
                            service.replyWithToken((Messenger) packed.second, webFrom, callback, "nfcInit", -2, "verify failed!", "");
                        }
                    } else {
                        service.replyWithToken((Messenger) packed.second, webFrom, callback, "nfcInit", -2, "verify failed!", "");
                    }
                }
            } catch (Throwable e2) {
                // Any failure while replying is only logged, so the caller may get no answer.
                Log.e("IpcService", "" + e2.getMessage());
            }
        }
    }

    /**
     * Failure overload: the backend code is mapped to a client error code, and no token is stored.
     */
    @Override
    public void onResult(int requestId, int retCode, ArrayMap<String, String> arrayMap, r json) {
        Pair<Object, Messenger> packed = service.pendingRequests.remove(requestId);
        if (packed != null && packed.first != null) {
            String callback = Utils.getStringFromJson((r) packed.first, "callback", "");
            String webFrom = Utils.getStringFromJson((r) packed.first, "webfrom", "");
            // Codes not listed keep -2; for example, 218020003 becomes -15 and 999 stays -2.
            int errCode = -2;
            switch (retCode) {
                case 218010001:
                    errCode = -13;
                    break;
                case 218020002:
                    errCode = -14;
                    break;
                case 218020003:
                    errCode = -15;
                    break;
                case 218020004:
                    errCode = -16;
                    break;
                case 218020005:
                    errCode = -17;
                    break;
            }
            try {
                // Picks the reply channel the same way as the success path: Messenger if stored,
                // otherwise the result receiver.
                if (packed.second != null)
                    service.replyWithToken((Messenger) packed.second, webFrom, callback, "nfcInit", errCode, "cgi verify failed!", "");
                else
                    service.replyResultReceiver(webFrom, callback, 7, "nfcInit", errCode, "cgi verify failed!", "");
            } catch (Throwable e2) {
                Log.e("IpcService", "" + e2.getMessage());
            }
        }
    }
}
