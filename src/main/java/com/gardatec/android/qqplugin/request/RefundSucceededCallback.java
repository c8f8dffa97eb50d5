package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.RefundListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RefundSucceededCallback implements CallbackAction<RefundListener> {
	final RefundEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	RefundSucceededCallback(RefundEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(RefundListener callback) {
		callback.onEmptyResponse(request, response);
	}

}
