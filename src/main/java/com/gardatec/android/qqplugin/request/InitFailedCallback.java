package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.InitCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class InitFailedCallback implements CallbackAction<InitCallback> {
	final InitEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	InitFailedCallback(InitEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(InitCallback callback) {
		callback.onInitError(code, request, response);
	}

}
