package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.InitCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class InitSucceededCallback implements CallbackAction<InitCallback> {
	final InitEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	InitSucceededCallback(InitEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(InitCallback callback) {
		callback.onInitSuccess(request, response);
	}

}
