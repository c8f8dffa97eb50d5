/*
 * Holds a deferred error notification for a put-order request; accept calls
 * AgreementCallback.onPutOrderError with the stored result code as the request id, plus the
 * parameters and response data.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.AgreementCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class PutOrderSeqCallback implements CallbackAction<AgreementCallback> {
	final PutOrderRequest			outer;
	final int						requestId;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	PutOrderSeqCallback(PutOrderRequest _outer, int _requestId,
			ArrayMap<String, String> _params, JsonObject _data) {
		this.outer = _outer;
		this.requestId = _requestId;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(AgreementCallback l) {
		l.onPutOrderError(requestId, params, data);
	}

}
