/*
 * Holds the parameters and response data of a successful recharge request; accept hands them to
 * RechargeListener.onRechargeResult on whichever listener it is given.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.RechargeListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RechargeCallback implements CallbackAction<RechargeListener> {
	final RechargeRequest			outer;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	RechargeCallback(RechargeRequest _outer, ArrayMap<String, String> _params,
			JsonObject _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(RechargeListener l) {
		l.onRechargeResult(params, data);
	}

}
