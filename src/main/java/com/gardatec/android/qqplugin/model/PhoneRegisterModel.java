/*
 * Requests and verifies a phone registration code over encrypted requests. Each public method
 * stores its caller's callback in a field and builds a parameter map from a
 * ReqPhoneVerifyCodeEntity. It then reads the current sequence and key from BaseCache and sends
 * through NetUtils.sendNextEncrypt with one of two fixed HttpResponseCallback adapters. Each
 * adapter forwards success or failure to whatever callback its field holds when the response
 * arrives.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.callback.GetPhoneRegisterCodeCallback;
import com.gardatec.android.qqplugin.callback.VerifyPhoneRegisterCodeCallback;
import com.gardatec.android.qqplugin.entity.ReqPhoneVerifyCodeEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;

public class PhoneRegisterModel {

    /**
     * Overwritten by each reqPhoneRegisterCode call, so with two requests in flight both responses
     * go to the latest callback; the verify field behaves the same way.
     */
    private GetPhoneRegisterCodeCallback mGetPhoneRegisterCodeCallback;
    private VerifyPhoneRegisterCodeCallback mVerifyPhoneRegisterCodeCallback;

    /**
     * Relays results of the code request; a null stored callback silently drops them.
     */
    private HttpResponseCallback reqPhoneRegisterCallback = new HttpResponseCallback() {

        @Override
        public void onRequestSuccessed(int sequence, ArrayMap<String, String> param, JsonObject data) {
            if (mGetPhoneRegisterCodeCallback != null) {
                mGetPhoneRegisterCodeCallback.onGetPhoneRegisterCodeSuccessed(param, data);
            }
        }

        @Override
        public void onRequestFailed(int sequence, int retcode, ArrayMap<String, String> param, JsonObject data) {
            if (mGetPhoneRegisterCodeCallback != null) {
                mGetPhoneRegisterCodeCallback.onGetPhoneRegisterCodeFailed(retcode, param, data);
            }
        }
    };

    /**
     * Same pattern for the verify request, kept separate so code and verify results reach their
     * own callbacks.
     */
    private HttpResponseCallback verifyCodeCallback = new HttpResponseCallback() {

        @Override
        public void onRequestSuccessed(int sequence, ArrayMap<String, String> param, JsonObject data) {
            if (mVerifyPhoneRegisterCodeCallback != null) {
                mVerifyPhoneRegisterCodeCallback.onVerifyPhoneRegisterCodeSuccessed(param, data);
            }
        }

        @Override
        public void onRequestFailed(int sequence, int retcode, ArrayMap<String, String> param, JsonObject data) {
            if (mVerifyPhoneRegisterCodeCallback != null) {
                mVerifyPhoneRegisterCodeCallback.onVerifyPhoneRegisterCodeFailed(retcode, param, data);
            }
        }
    };

    private Context mContext;

    public PhoneRegisterModel(){
        // Uses the application context, so the model does not keep an activity alive.
        mContext = BuscardAppInterface.getInstance().getApplication().getApplicationContext();
    }

    public void reqPhoneRegisterCode(ReqPhoneVerifyCodeEntity reqEnty,
                                     GetPhoneRegisterCodeCallback getPhoneRegisterCodeCallback) {

        mGetPhoneRegisterCodeCallback = getPhoneRegisterCodeCallback;

        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("ver", reqEnty.getVer());
        param.put("qq_ver", reqEnty.getQq_ver());
        param.put("uin", reqEnty.getUin());
        // The empty-string prefix turns the city code into a String for the map.
        param.put("city_code", "" + reqEnty.getCityCode());
        param.put("phone", reqEnty.getPhoneNumber());

        // Sequence and key are reread from the cache on every call, so a value updated between two
        // requests is picked up.
        int seq = BaseCache.getInstance(mContext).getInt("cache_clencrpt_seq", 0, 0);
        String key = BaseCache.getInstance(mContext).getString("cache_qnfc_first_key", 1);

        // The key is written only as "null" or "***", so the log does not carry it; the
        // parameters, including the phone number, are logged as they are.
        LogUtil.d("CFT", "makeRequestPhoneVerfyCode;" + "param: " + param.toString() + "; encryptKey=" + seq +"; signKey="+(key == null ? "null" : "***"));
        NetUtils.getInstance().sendNextEncrypt(0,
                Constant.URI_BUS_CARD_REQ_PHONEREGISTER_VERIFYCODE_CGI,
                param,
                true,
                seq,
                false,
                key,
                reqPhoneRegisterCallback,
                0, ReportConstant.ModuleEventName.OTHER, "other_request_phonecodecgi");

    }

    public void verifyPhoneRegisterCode(ReqPhoneVerifyCodeEntity reqEnty, VerifyPhoneRegisterCodeCallback verifyPhoneRegisterCodeCallback) {
        mVerifyPhoneRegisterCodeCallback = verifyPhoneRegisterCodeCallback;

        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("ver", reqEnty.getVer());
        param.put("qq_ver", reqEnty.getQq_ver());
        param.put("uin", reqEnty.getUin());
        param.put("city_code", "" + reqEnty.getCityCode());
        param.put("phone", reqEnty.getPhoneNumber());
        // Differs from the code request only by this extra field holding the code the user
        // entered, plus its own endpoint, callback and report action.
        param.put("phone_code", reqEnty.getPhoneCode());

        int seq = BaseCache.getInstance(mContext).getInt("cache_clencrpt_seq", 0, 0);
        String key = BaseCache.getInstance(mContext).getString("cache_qnfc_first_key", 1);

        LogUtil.d("CFT", "verifyPhoneRegisterCode;" + "param: " + param.toString() + "; encryptKey=" + seq +"; signKey="+(key == null ? "null" : "***"));
        NetUtils.getInstance().sendNextEncrypt(0,
                Constant.URI_BUS_CARD_VERIFY_PHONEREGISTER_VERIFYCODE_CGI,
                param,
                true,
                seq,
                false,
                key,
                verifyCodeCallback,
                0, ReportConstant.ModuleEventName.OTHER, "other_request_verifyphonecodecgi");
    }
}
