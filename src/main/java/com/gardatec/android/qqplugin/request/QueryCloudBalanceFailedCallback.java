package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.CloudBalanceCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class QueryCloudBalanceFailedCallback implements CallbackAction<CloudBalanceCallback> {
	final QueryCloudBalanceEngine engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	QueryCloudBalanceFailedCallback(QueryCloudBalanceEngine engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(CloudBalanceCallback callback) {
		callback.onCloseIgnored(code, request, response);
	}

}
