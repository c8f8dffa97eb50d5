/*
 * Turns the outcome of an SDK initialisation request into InitCallback calls; the class declares
 * no request method of its own and only overrides the base engine's success and failure hooks.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.InitCallback;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;

import org.json.JSONObject;

public class InitEngine extends BaseEngine<InitCallback> {

	public InitEngine(Context context) {
		super(context);
	}

	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<InitCallback>() {
			@Override
			public void call(InitCallback cb) {
				cb.onInitSdkSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		// The failure path also forwards retCode, so a callback can tell failures apart, whereas
		// success passes only the parameters and response.
		notifyDataChangedInMainThread(new CallbackHelper.Caller<InitCallback>() {
			@Override
			public void call(InitCallback cb) {
				cb.onInitSdkFailed(retCode, param, response);
			}
		});
	}

}
