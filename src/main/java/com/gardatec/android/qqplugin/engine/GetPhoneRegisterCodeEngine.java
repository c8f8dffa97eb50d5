/*
 * Requests a phone registration verification code from the server. reqPhoneRegisterCode copies the
 * request entity into a string parameter map, reads a client sequence and a stored key from mSp,
 * and hands all of them to the inherited send. The reply comes back through the two overridden
 * hooks, which forward the parameters and response unchanged to GetPhoneRegisterCodeCallback.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.GetPhoneRegisterCodeCallback;
import com.gardatec.android.qqplugin.entity.ReqPhoneVerifyCodeEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class GetPhoneRegisterCodeEngine extends BaseEngine<GetPhoneRegisterCodeCallback>{

	public GetPhoneRegisterCodeEngine(Context context) {
		super(context);
	}
	
	/**
	 * 获取手机注册验证码
	 * 
	 * @param reqEnty
	 */

	public void reqPhoneRegisterCode(ReqPhoneVerifyCodeEntity reqEnty){
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		
		param.put("ver", reqEnty.getVer());
		param.put("qq_ver", reqEnty.getQq_ver());
		param.put("uin", reqEnty.getUin());
		// The city code is appended to an empty string to turn it into map text, so a code of 1000
		// is sent as "1000".
		param.put("city_code", reqEnty.getCityCode()+"");
		param.put("phone", reqEnty.getPhoneNumber());
		
		// The same cached sequence is the input used to pass the stored key through Utils.decStr
		// and is also handed to send alongside that key; when nothing is cached it is 0.
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key);
		
		// Only the parameters and the sequence are logged; the decoded key stays out of the log
		// line.
		LogUtil.d("CFT", "makeRequestPhoneVerfyCode;param: " + param.toString()
				+ "; encryptKey=" + encryptKey);
		
		super.send(0, Constant.URI_BUS_CARD_REQ_PHONEREGISTER_VERIFYCODE_CGI, param,
				encryptKey, key);
	}


	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<GetPhoneRegisterCodeCallback>() {
			
			@Override
			public void call(GetPhoneRegisterCodeCallback cb) {
				cb.onGetPhoneRegisterCodeSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<GetPhoneRegisterCodeCallback>() {
			
			@Override
			public void call(GetPhoneRegisterCodeCallback cb) {
				cb.onGetPhoneRegisterCodeFailed(retCode, param, response);
			}
		});
		
	}

}
