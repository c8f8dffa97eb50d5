/*
 * Deferred action that WhitelistEngine posts from its success handler. Its accept calls
 * PayRefundCallback.onFailure with the request and response, so listeners receive success through
 * that method.
 */
package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.PayRefundCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class WhitelistSuccessCallback implements CallbackAction<PayRefundCallback> {
	/**
	 * Stored by the constructor but not read by accept.
	 */
	final WhitelistEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	WhitelistSuccessCallback(WhitelistEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(PayRefundCallback callback) {
		callback.onFailure(request, response);
	}

}
