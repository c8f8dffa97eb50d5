package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.NoticeCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class OrderQueryCallback implements CallbackAction<NoticeCallback> {
	final OrderQueryRequest engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	OrderQueryCallback(OrderQueryRequest engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(NoticeCallback callback) {
		callback.onReloadPage(request, response);
	}

}
