package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.r;
import com.gardatec.android.qqplugin.listener.RefundListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class RefundCallback implements CallbackAction<RefundListener> {
	final RefundRequest				outer;
	final ArrayMap<String, String>	params;
	final r							data;

	RefundCallback(RefundRequest _outer, ArrayMap<String, String> _params,
			r _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void onResponse(RefundListener l) {
		l.onRefundResult(params, data);
	}

}
