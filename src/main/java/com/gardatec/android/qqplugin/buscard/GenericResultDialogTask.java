/*
 * A TipsInfo tip built from a parsed result object and a bundle; when it is dismissed, it
 * re-enables the owning handler's recharge controller.
 */
package com.gardatec.android.qqplugin.buscard;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.TipsInfo;

class GenericResultDialogTask extends TipsInfo {
	final ResponseHandler outer;

	GenericResultDialogTask(ResponseHandler responseHandler, JsonObject json, Bundle b) {
		super(json, b);
		
		outer = responseHandler;
	}

	@Override
	public void dismiss() {
		outer.presenter.setEnabled(true);
	}
	
}
