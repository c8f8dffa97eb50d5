/*
 * Holds the parameters and response data of a successful phone-code verification; accept hands
 * them to SignListener.onVerifyPhoneCodeResult on whichever listener it is given.
 */
package com.gardatec.android.qqplugin.engine;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.SignListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class VerifyPhoneCodeCallback implements CallbackAction<SignListener> {
	final VerifyPhoneCodeRequest	outer;
	final ArrayMap<String, String>	params;
	final JsonObject							data;

	VerifyPhoneCodeCallback(VerifyPhoneCodeRequest _outer,
			ArrayMap<String, String> _params, JsonObject _data) {
		this.outer = _outer;
		this.params = _params;
		this.data = _data;
	}

	@Override
	public void accept(SignListener l) {
		l.onVerifyPhoneCodeResult(params, data);
	}
}
