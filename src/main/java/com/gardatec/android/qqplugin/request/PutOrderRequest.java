/*
 * Sends a put-order request built by the caller to the jsapi init URL. putOrder derives two
 * indices in 0..15 from hashes of the skey, uin and time, encrypts the parameters in two passes
 * and sends them. The base class then calls onRequestSucceeded or onRequestFailed, which post an
 * action for the PayQueryCallback listeners and report the outcome.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayQueryCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.Sha1Util;
import com.gardatec.android.qqplugin.util.Utils;

public class PutOrderRequest extends CallbackNetBase<PayQueryCallback> {
    private static String TAG = PutOrderRequest.class.getSimpleName();
    private int queryCount;
    public PutOrderRequest(Context context) {
        super(context);
    }

    // Sum of the character codes of the string, 0 when empty
    private int hashString(String value) {
        int j=0;
        int i = 0;
        if (!Utils.isEmpty(value)) {
            while (j < value.length()) {
                i += value.charAt(j);
                j++;
            }
        }
        return i;
    }

    /**
     * Returns -1 for null params, otherwise whatever sendRequest returns; params should hold skey,
     * time and uin, because a missing one enters the hashes as the text null through string
     * concatenation.
     */
    public int putOrder(int requestCode, ArrayMap<String, String> params) {
        if (params == null)
            return -1;
        int skeyIndex = skeyIndex(params);
        int uinIndex = uinIndex(params);
        String signedReqText = encryptParams(params, skeyIndex, uinIndex, true);
        ArrayMap<String, String> normalParamMap = new ArrayMap<String, String>();
        if (!Utils.isEmpty(signedReqText)) {
            normalParamMap.put("req_data", signedReqText);
            normalParamMap.put("skey", params.get("skey"));
            normalParamMap.put("skey_type", params.get("skey_type"));
            normalParamMap.put("uin", params.get("uin"));
            normalParamMap.put("time", params.get("time"));
            normalParamMap.put("alg_ver", "1");
        }
        String cachedReqText = encryptParams(normalParamMap, 0, 0, false);
        ArrayMap<String, String> cachedParamMap = new ArrayMap<String, String>();
        // req_text is added only when the first pass produced text, so an empty result sends no
        // encrypted field.
        if (!Utils.isEmpty(signedReqText)) {
            cachedParamMap.put("req_text", cachedReqText);
        }
        queryCount = uinIndex;
        int result = sendRequest(requestCode, AppConfig.jsapiInitUrl, params, cachedParamMap, true, 0);
        return result;
    }

    protected int skeyIndex(ArrayMap<String, String> params) {
        if (params == null)
            return -1;
        String skey = params.get("skey");
        String time = params.get("time");
        // hashString sums the characters of the MD5 hex string, and % 16 keeps the index in 0..15;
        // a digest whose characters sum to 2500 gives index 4.
        String md5 = Md5Util.md5Hex(skey + time);
        return hashString(md5) % 16;
    }

    @Override
    protected void onRequestSucceeded(int requestCode, ArrayMap<String, String> params, JsonObject response) {
        postCallback(new PutOrderCallback(this, requestCode, params, response));
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.PUTORDER, "putorder_request_putordercgi", lastResponseTime - lastRequestTime, null);
    }

    @Override
    protected void onRequestFailed(int requestCode, int errorCode, ArrayMap<String, String> params, JsonObject response) {
        // A failure is delivered through a PhoneCodeCallback carrying both the request code and
        // the error code.
        postCallback(new PhoneCodeCallback(this, requestCode, errorCode, params, response));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.PUTORDER, "putorder_request_putordercgi", null, errorCode, Utils.buildLogMessage(params, response), null);
    }

    protected int uinIndex(ArrayMap<String, String> params) {
        if (params == null)
            return -1;
        String uin = params.get("uin");
        String skey = params.get("skey");
        String time = params.get("time");
        // Same scheme as skeyIndex, but over the SHA-1 of uin, skey and time joined in that order,
        // so the index depends on all three.
        String sha = Sha1Util.sha1Hex(uin + skey + time);
        return hashString(sha) % 16;
    }
}
