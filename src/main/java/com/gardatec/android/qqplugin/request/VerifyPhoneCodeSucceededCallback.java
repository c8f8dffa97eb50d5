package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.PhoneVerifyCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class VerifyPhoneCodeSucceededCallback implements CallbackAction<PhoneVerifyCallback> {
	final VerifyPhoneCodeEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	VerifyPhoneCodeSucceededCallback(VerifyPhoneCodeEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(PhoneVerifyCallback callback) {
		callback.onCardError(request, response);
	}

}
