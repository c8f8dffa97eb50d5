package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.ProgressCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RechargeFailedCallback implements CallbackAction<ProgressCallback> {
	final RechargeEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	RechargeFailedCallback(RechargeEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(ProgressCallback callback) {
		callback.onReloadFailed(code, request, response);
	}

}
