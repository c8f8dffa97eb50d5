package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.CardOperationCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PhoneCodeFailedCallback implements CallbackAction<CardOperationCallback> {
	final PhoneCodeEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	PhoneCodeFailedCallback(PhoneCodeEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(CardOperationCallback callback) {
		callback.onQueryFailed(code, request, response);
	}

}
