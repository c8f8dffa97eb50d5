/*
 * Sends a jsapi auth request to AppConfig.jsapiInitUrl and relays the result to the listener given
 * to reqAuth. One shared callback forwards seq, params and response unchanged. Each call to
 * reqAuth replaces the stored listener, so overlapping requests all report to the latest listener
 * and are told apart by seq.
 */
package com.gardatec.android.qqplugin.model;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.AppConfig;

public class JsapiModel {
    private AuthFinishListener mAuthFinishListener;

    public void reqAuth(int seqid, ArrayMap<String, String> params,
                        AuthFinishListener authFinishListener) {
        // The listener is stored before sending, so it is in place when the response arrives.
        this.mAuthFinishListener = authFinishListener;
        NetUtils.getInstance().sendInitEncrypt(
                seqid, AppConfig.jsapiInitUrl,
                params, true, authCallback,
                3, ReportConstant.ModuleEventName.JSAPI_AUTH_CGI, "jsapi_request_authcgi");
    }

    /**
     * Created once per model and reused for every request.
     */
    private HttpResponseCallback authCallback = new HttpResponseCallback() {
        @Override
        public void onRequestSuccessed(int seq, ArrayMap<String, String> param, JsonObject data) {
            // With no listener set, the result is dropped.
            if (mAuthFinishListener != null)
                mAuthFinishListener.onAuthSuccess(seq, param, data);
        }

        @Override
        public void onRequestFailed(int seq, int retCode, ArrayMap<String, String> param, JsonObject data) {
            if (mAuthFinishListener != null)
                mAuthFinishListener.onAuthFailed(seq, retCode, param, data);
        }
    };

    public interface AuthFinishListener {
        /**
         * 拉起接口响应成功
         *
         * @param param 请求信息
         * @param qReps 响应信息
         */
        void onAuthSuccess(int seq, ArrayMap<String, String> param, JsonObject qReps);

        /**
         * 拉起接口响应失败
         *
         * @param param 请求信息
         * @param qReps 响应信息
         */
        void onAuthFailed(int seq, int retCode, ArrayMap<String, String> param, JsonObject qReps);

    }
}
