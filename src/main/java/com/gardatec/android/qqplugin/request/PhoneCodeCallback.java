package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.callback.PayQueryCallback;
import com.gardatec.android.qqplugin.net.callback.ResponseCallback;

class PhoneCodeCallback implements ResponseCallback<PayQueryCallback> {
	final PayQueryEngine engine;

	final int retCode;
	final int retType;
	final ArrayMap<String, String> request;
	final r response;

	PhoneCodeCallback(PayQueryEngine engine, int retCode, int retType, ArrayMap<String, String> request, r response) {
		super();
		this.engine = engine;
		this.retCode = retCode;
		this.retType = retType;
		this.request = request;
		this.response = response;
	}

	@Override
	public void deliver(PayQueryCallback callback) {
		callback.onResult(retCode,retType, request, response);
	}
}
