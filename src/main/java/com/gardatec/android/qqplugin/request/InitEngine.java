/*
 * Builds and sends the SDK initialisation request, then turns its outcome into listener callbacks
 * and analytics reports. requestInit derives two values from the caller's params and encrypts the
 * params with them. It wraps that ciphertext, together with a few plaintext fields, into a second
 * encrypted text and hands both maps to sendRequest from CallbackNetBase. The base class later
 * calls onRequestSucceeded or onRequestFailed, which post an InitCallback action and report the
 * result. pageCount keeps the last seq so callers can read it after requestInit returns.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.InitCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 该引擎负责SDK的初始化请求
 */
public class InitEngine extends CallbackNetBase<InitCallback> {
    private static String TAG8 = InitEngine.class.getSimpleName();
    /**
     * Holds the seq from the most recent requestInit; it stays 0 until requestInit has run once.
     */
    private int pageCount;

    public InitEngine(Context context) {
        super(context);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * 发起初始化请求
     *
     * @param params 需要上传的参数字段
     */
    public int requestInit(ArrayMap<String, String> params, int ver) {
        // Both values are derived from params before anything is encrypted; the same seq is saved
        // into pageCount further down.
        int encryptVer = computeSkeyHash(params);
        int seq = computeUinHash(params);
        String req_data = encryptParams(params, encryptVer, seq, true);
        ArrayMap<String, String> p = new ArrayMap<String, String>();
        // When req_data is empty, p stays empty and textParams gets no req_text, so the request
        // carries params alone.
        if (!Utils.isEmpty(req_data)) {
            p.put("req_data", req_data);
            p.put("skey", params.get("skey"));
            p.put("skey_type", params.get("skey_type"));
            p.put("uin", params.get("uin"));
            p.put("time", params.get("time"));
            p.put("alg_ver", params.get("alg_ver"));
        }
        // req_text is computed even when p is empty, but it is attached below only if req_data was
        // non-empty.
        String req_text = encryptParams(p, 0, 0, false);
        ArrayMap<String, String> textParams = new ArrayMap<String, String>();
        if (!Utils.isEmpty(req_data)) {
            textParams.put("req_text", req_text);
        }
        pageCount = seq;
        // The original params go out alongside textParams, and the int from sendRequest is
        // returned unchanged to the caller.
        return sendRequest(ver, AppConfig.initSdkUrl, params, textParams, true, 0);
    }


    /**
     * 在这里做失败处理
     *
     * @param request  发送的参数
     * @param response
     */
    @Override
    protected void onRequestFailed(int retCode, int retType, ArrayMap<String, String> request, JsonObject response) {
        // The failure action is posted first, then the failure is logged twice with retType: once
        // as a normal error and once as a gray error.
        postCallback(new InitFailedCallback(this, retType, request, response));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.INIT, "init_request_initcgi", null, retType, Utils.buildLogMessage(request, response), null);
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.INIT, "init_request_initcgi", null, retType, Utils.buildLogMessage(request, response), null);
    }

    /**
     * 初始化成功后的回调
     *
     * @param request  发送的参数
     * @param response 返回详细结果
     */
    @Override
    protected void onRequestSucceeded(int retCode, ArrayMap<String, String> request, JsonObject response) {
        postCallback(new InitSucceededCallback(this, request, response));
        // The duration is lastResponseTime minus lastRequestTime, both kept by the base class; a
        // gray entry with code 0 is also logged on success.
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.INIT, "init_request_initcgi", lastResponseTime - lastRequestTime, null);
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.INIT, "init_request_initcgi", null, 0, Utils.buildLogMessage(request, response), null);
    }
}
