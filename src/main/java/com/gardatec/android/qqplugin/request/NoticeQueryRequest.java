/*
 * Handles the outcome of a notice query for ReloadCallback listeners. On failure it posts a
 * NoticeQueryErrorCallback carrying the error code and sends an error report. On success it posts
 * a NoticeQueryCallback carrying the request code and reports the round-trip time measured by the
 * base class.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.ReloadCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.Utils;

public class NoticeQueryRequest extends CallbackNetBase<ReloadCallback> {
    private static String TAG = NoticeQueryRequest.class.getSimpleName();
    public NoticeQueryRequest(Context context) {
        super(context);
    }

    @Override
    protected void onRequestFailed(int requestCode, int errorCode, ArrayMap<String, String> params, JsonObject response) {
        postCallback(new NoticeQueryErrorCallback(this, errorCode, params, response));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER, "other_request_querynoticecgi", null, errorCode, Utils.buildLogMessage(params, response), null);
    }

    @Override
    protected void onRequestSucceeded(int requestCode, ArrayMap<String, String> params, JsonObject response) {
        // Unlike the failure path, this path hands the request code, not an error code, to the
        // callback.
        postCallback(new NoticeQueryCallback(this, requestCode, params, response));
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_querynoticecgi", lastResponseTime - lastRequestTime, null);
    }
}
