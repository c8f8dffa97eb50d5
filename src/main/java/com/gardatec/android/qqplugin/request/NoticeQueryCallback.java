package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.ReloadCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class NoticeQueryCallback implements CallbackAction<ReloadCallback> {
	final NoticeQueryRequest engine;
	final int code;
	final ArrayMap<String, String> request;
	final JsonObject response;

	NoticeQueryCallback(NoticeQueryRequest engine, int code, ArrayMap<String, String> request, JsonObject response) {
		super();
		this.engine = engine;
		this.code = code;
		this.request = request;
		this.response = response;
	}

	@Override
	public void accept(ReloadCallback callback) {
		callback.onNoticeQueried(code, request, response);
	}

}
