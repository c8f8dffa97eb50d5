package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.RefundListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RefundFailedCallback implements CallbackAction<RefundListener> {
	final RefundEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	RefundFailedCallback(RefundEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(RefundListener callback) {
		callback.onResultResponse(code, request, response);
	}

}
