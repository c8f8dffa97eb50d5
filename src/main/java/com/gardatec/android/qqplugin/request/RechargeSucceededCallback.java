package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.ProgressCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RechargeSucceededCallback implements CallbackAction<ProgressCallback> {
	final RechargeEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	RechargeSucceededCallback(RechargeEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(ProgressCallback callback) {
		callback.onRequestSucceeded(request, response);
	}

}
