package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.DoubtListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class DoubtCallback implements CallbackAction<DoubtListener> {
	final DoubtEngine				outer;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	DoubtCallback(DoubtEngine _outer, ArrayMap<String, String> _params,
			JsonObject _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(DoubtListener l) {
		l.onDoubtResult(params, data);
	}

}
