/*
 * Holds the parameters and response data of a successful whitelist request; accept hands them to
 * PageCallback.onWhitelistResult on whichever listener it is given.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.PageCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class WhitelistCallback implements CallbackAction<PageCallback> {
	final WhitelistRequest			outer;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	WhitelistCallback(WhitelistRequest _outer,
			ArrayMap<String, String> _params, JsonObject _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(PageCallback l) {
		l.onWhitelistResult(params, data);
	}
}
