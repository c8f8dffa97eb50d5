/*
 * Deferred action that forwards a request map and JSON response to PayOrderCallback.onResponse.
 * PutOrderEngine posts it from its success handler, so it carries no code.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayOrderCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PutOrderFailCallback implements CallbackAction<PayOrderCallback> {
	/**
	 * Stored by the constructor but not read by accept.
	 */
	final PutOrderEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	PutOrderFailCallback(PutOrderEngine engine,ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(PayOrderCallback callback) {
		callback.onResponse(request, response);
	}

}
