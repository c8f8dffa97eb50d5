/*
 * Deferred action whose accept passes a stored query result to PayQueryCallback.onQueryResult,
 * carrying both retCode and retType along with the request and response.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayQueryCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PhoneCodeCallback implements CallbackAction<PayQueryCallback> {
	/**
	 * Stored by the constructor but never read by accept.
	 */
	final PutOrderRequest engine;

	final int retCode;
	final int retType;
	final ArrayMap<String, String> request;
	final JsonObject response;

	PhoneCodeCallback(PutOrderRequest engine, int retCode, int retType, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.retCode = retCode;
		this.retType = retType;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(PayQueryCallback callback) {
		callback.onQueryResult(retCode,retType, request, response);
	}
}
