/*
 * A TipsInfo tip for phone-binding failures; when it is dismissed, it re-enables the recharge
 * controller's controls through the owning ResponseHandler.
 */
package com.gardatec.android.qqplugin.buscard;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.TipsInfo;

class PhoneBindDialogTask extends TipsInfo {
	final ResponseHandler outer;

	PhoneBindDialogTask(ResponseHandler responseHandler, JsonObject json, Bundle b) {
		super(json, b);
		
		outer = responseHandler;
	}

	@Override
	public void dismiss() {
		outer.presenter.setEnabled(true);
	}
	
}
