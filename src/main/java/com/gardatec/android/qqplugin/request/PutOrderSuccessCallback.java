/*
 * Deferred action that forwards a code plus the request and response to
 * PayOrderCallback.onResponseWithCode. PutOrderEngine posts it from its failure handler, passing
 * retType as the code.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayOrderCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PutOrderSuccessCallback implements CallbackAction<PayOrderCallback> {
	final PutOrderEngine engine;
	/**
	 * Filled with retType from onRequestFailed, not retCode.
	 */
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	PutOrderSuccessCallback(PutOrderEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(PayOrderCallback callback) {
		callback.onResponseWithCode(code, request, response);
	}

}
