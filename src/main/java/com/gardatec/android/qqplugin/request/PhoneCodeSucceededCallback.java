package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.CardOperationCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PhoneCodeSucceededCallback implements CallbackAction<CardOperationCallback> {
	final PhoneCodeEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	PhoneCodeSucceededCallback(PhoneCodeEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(CardOperationCallback callback) {
		callback.onVoidResult(request, response);
	}

}
