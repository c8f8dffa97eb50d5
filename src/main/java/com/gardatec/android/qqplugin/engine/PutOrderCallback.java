/*
 * Holds the parameters and response data of a successful put-order request; accept hands them to
 * AgreementCallback.onPutOrderResult on whichever observer it is given.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.AgreementCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PutOrderCallback implements CallbackAction<AgreementCallback> {
	final PutOrderRequest			outer;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	PutOrderCallback(PutOrderRequest _outer, ArrayMap<String, String> _params,
			JsonObject _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(AgreementCallback observer) {
		observer.onPutOrderResult(params, data);
	}
}
