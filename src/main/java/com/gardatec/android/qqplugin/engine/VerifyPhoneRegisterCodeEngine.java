/*
 * Submits a phone number and its verification code for the registration check and forwards the
 * outcome to VerifyPhoneRegisterCodeCallback listeners on the main thread. The request is signed
 * with a key pair read from the engine's cached values. Unlike a plain post, it hands
 * BaseEngine.send an integer encryptKey and a signKey decoded from a stored string.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.VerifyPhoneRegisterCodeCallback;
import com.gardatec.android.qqplugin.entity.ReqPhoneVerifyCodeEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class VerifyPhoneRegisterCodeEngine extends BaseEngine<VerifyPhoneRegisterCodeCallback> {
    public VerifyPhoneRegisterCodeEngine(Context context) {
        super(context);
    }

    /**
     * reqEnty must be non-null. The city code is turned into text by string concatenation, so a
     * code of 0 is sent as "0".
     */
    public void verifyPhoneRegisterCode(ReqPhoneVerifyCodeEntity reqEnty) {
        final ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("ver", reqEnty.getVer());
        param.put("qq_ver", reqEnty.getQq_ver());
        param.put("uin", reqEnty.getUin());
        param.put("city_code", reqEnty.getCityCode() + "");
        param.put("phone", reqEnty.getPhoneNumber());
        param.put("phone_code", reqEnty.getPhoneCode());
        // Both values come from mSp with defaults: if nothing is cached, encryptKey is 0 and the
        // stored string falls back to its default, and the request is still sent.
        int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
        // decStr gets the same encryptKey that is later passed to send, so the two must be read
        // from the cache together.
        String signKey = Utils.decStr(encryptKey, mSp.getString("SP_CACHE_QNFC_FIRST_KEY", ""));

        // The log shows the parameters and encryptKey but leaves out signKey.
        LogUtil.d("CFT", "verifyPhoneRegisterCode;param: " + param.toString() +
                "; encryptKey=" + encryptKey);
        super.send(0, Constant.URI_BUS_CARD_VERIFY_PHONEREGISTER_VERIFYCODE_CGI,
                param, encryptKey, signKey);
    }

    @Override
    protected void onRequestSuccessed(final int seq,
            final ArrayMap<String, String> param, final JSONObject response) {
        // Like the failure path, this callback runs on the main thread and gets the original
        // parameter map.
        notifyDataChangedInMainThread(new CallbackHelper.Caller<VerifyPhoneRegisterCodeCallback>() {

            @Override
            public void call(VerifyPhoneRegisterCodeCallback cb) {
                cb.onVerifyPhoneRegisterCodeSuccessed(param, response);
            }
        });
    }

    @Override
    protected void onRequestFailed(final int seq, final int retCode,
            final ArrayMap<String, String> param, final JSONObject response) {
        notifyDataChangedInMainThread(new CallbackHelper.Caller<VerifyPhoneRegisterCodeCallback>() {
            @Override
            public void call(VerifyPhoneRegisterCodeCallback cb) {
                cb.onVerifyPhoneRegisterCodeFailed(retCode, param, response);
            }
        });
    }
}
