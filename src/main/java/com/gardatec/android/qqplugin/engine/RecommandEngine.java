/*
 * Maps the outcome of a recommend request onto RecommandCallback. No request method is declared
 * here; only the base engine's success and failure hooks are overridden, and each wraps a Caller
 * passed to notifyDataChangedInMainThread.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.RecommandCallback;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;

import org.json.JSONObject;

public class RecommandEngine extends BaseEngine<RecommandCallback> {

	public RecommandEngine(Context context) {
		super(context);
	}


	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<RecommandCallback>() {
			
			@Override
			public void call(RecommandCallback cb) {
				cb.onRecommandSuccessed(param, response);
			}
		});
	}

	/**
	 * The parameters are final because the anonymous Caller reads retCode, param and response.
	 */
	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<RecommandCallback>() {
			
			@Override
			public void call(RecommandCallback cb) {
				cb.onRecommandFailed(retCode, param, response);
			}
		});
	}

}
