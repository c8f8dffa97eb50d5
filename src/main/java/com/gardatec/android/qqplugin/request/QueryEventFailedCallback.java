package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.EventQueryCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class QueryEventFailedCallback implements CallbackAction<EventQueryCallback> {
	final QueryEventEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	QueryEventFailedCallback(QueryEventEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(EventQueryCallback callback) {
		callback.onQueryIgnored(code, request, response);
	}

}
