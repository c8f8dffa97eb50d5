package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.PhoneVerifyCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class VerifyPhoneCodeFailedCallback implements CallbackAction<PhoneVerifyCallback> {
	final VerifyPhoneCodeEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	VerifyPhoneCodeFailedCallback(VerifyPhoneCodeEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(PhoneVerifyCallback callback) {
		callback.onNfcCardRefreshed(code, request, response);
	}

}
