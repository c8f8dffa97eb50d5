package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.EventQueryCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class QueryEventSucceededCallback implements CallbackAction<EventQueryCallback> {
	final QueryEventEngine engine;
	final ArrayMap<String, String> request;
	final JsonObject response;

	QueryEventSucceededCallback(QueryEventEngine engine, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(EventQueryCallback callback) {
		callback.onEventQueried(request, response);
	}

}
