/*
 * Requests the first page of the user's order list, signed with the session skey and uin from
 * buscard_pref. queryOrder builds the parameters, encrypts them in two passes and hands both the
 * plain map and the encrypted map to sendRequest. The base class then calls onRequestSucceeded or
 * onRequestFailed, which post a callback action to the NoticeCallback listeners and send reports.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.NoticeCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

public class OrderQueryRequest extends CallbackNetBase<NoticeCallback> {
    private static String TAG11;
    private int queryCount;
    static {
        TAG11 = OrderQueryRequest.class.getSimpleName();

    }
    public OrderQueryRequest(Context context) {
        super(context);
    }

    public void queryOrder() {
        ArrayMap<String, String> signedParams = new ArrayMap<String, String>();
        signedParams.put("query_type", "1");
        signedParams.put("ver", "2.0");
        signedParams.put("offset", "0");
        // Offset 0 with limit 10 asks for the first ten entries.
        signedParams.put("limit", "10");
        signedParams.put("data_type", "2");
        // A missing uin is stored as null, while a missing skey becomes an empty string.
        signedParams.put("uin", prefs.getString("SP_CACHE_UIN", null));
        signedParams.put("source", "SDK");
        signedParams.put("qq_ver", AppConfig.version);
        signedParams.put("skey", prefs.getString("SP_CACHE_SKEY", ""));
        signedParams.put("skey_type", String.valueOf(2));
        // The same millisecond timestamp appears inside the encrypted data and as a plain field
        // below, because the plain map copies it from signedParams.
        signedParams.put("time", String.valueOf(System.currentTimeMillis()));

        // Both indices are derived from the signed parameters and go to the first encryptParams
        // call with true; the second call uses 0, 0 and false.
        int skeyIndex = computeSkeyHash(signedParams);
        int uinIndex = computeUinHash(signedParams);
        String signedReqText = encryptParams(signedParams, skeyIndex, uinIndex, true);
        ArrayMap<String, String> normalParamMap = new ArrayMap<String, String>();
        // When the first pass yields nothing, the wrapper map stays empty and req_text is not
        // added, so the request goes out with an empty extra map.
        if (!Utils.isEmpty(signedReqText)) {
            normalParamMap.put("req_data", signedReqText);
            normalParamMap.put("skey", signedParams.get("skey"));
            normalParamMap.put("skey_type", signedParams.get("skey_type"));
            normalParamMap.put("uin", signedParams.get("uin"));
            normalParamMap.put("time", signedParams.get("time"));
            normalParamMap.put("alg_ver", AppConfig.protocolVersion);
        }
        String cachedReqText = encryptParams(normalParamMap, 0, 0, false);
        ArrayMap<String, String> cachedParamMap = new ArrayMap<String, String>();
        if (!Utils.isEmpty(signedReqText)) {
            cachedParamMap.put("req_text", cachedReqText);
        }
        // Keeps the uin index of this request in the instance.
        queryCount = uinIndex;
        sendRequest(0, AppConfig.queryOrderListUrl, signedParams, cachedParamMap, true, 0);
    }

    @Override
    protected void onRequestFailed(int requestCode, int errorCode, ArrayMap<String, String> params, JsonObject response) {
        postCallback(new OrderQueryErrorCallback(this, errorCode, params, response));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER, "other_request_queryordercgi", null, errorCode, Utils.buildLogMessage(params, response), null);
        // A failure goes to both the error report and the gray report; a success sends a gray
        // report with code 0.
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_request_queryordercgi", null, errorCode, Utils.buildLogMessage(params, response), null);
    }

    @Override
    protected void onRequestSucceeded(int requestCode, ArrayMap<String, String> params, JsonObject response) {
        postCallback(new OrderQueryCallback(this, params, response));
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_queryordercgi", lastResponseTime - lastRequestTime, null);
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_request_queryordercgi", null, 0, Utils.buildLogMessage(params, response), null);
    }
}
