package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.NoticeCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class OrderQueryErrorCallback implements CallbackAction<NoticeCallback> {
	final OrderQueryRequest engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	OrderQueryErrorCallback(OrderQueryRequest engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(NoticeCallback callback) {
		callback.onPayQueryIgnored(code, request, response);
	}

}
