/*
 * Holds the parameters and response data of a successful refund request; accept hands them to
 * RefundListener.onRefundResult on whichever listener it is given.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.RefundListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RefundCallback implements CallbackAction<RefundListener> {
	final RefundRequest				outer;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	RefundCallback(RefundRequest _outer, ArrayMap<String, String> _params,
			JsonObject _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(RefundListener l) {
		l.onRefundResult(params, data);
	}

}
