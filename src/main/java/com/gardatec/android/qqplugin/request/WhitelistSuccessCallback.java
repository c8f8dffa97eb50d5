package com.gardatec.android.qqplugin.request;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.callback.CardEventCallback;
import com.gardatec.android.qqplugin.net.callback.ResponseCallback;

class WhitelistSuccessCallback implements ResponseCallback<CardEventCallback> {
final WhitelistEngine engine;
final int     retCode;
final ArrayMap<String, String> request;
final r response;

WhitelistSuccessCallback(WhitelistEngine engine,int retCode, ArrayMap<String, String> request, r response) {
	super();
	this.engine = engine;
	this.retCode = retCode;
	this.request = request;
	this.response = response;
}

@Override
public void deliver(CardEventCallback callback) {
	callback.onFailureWithCode(retCode, request, response);
}

}
