/*
 * A TipsInfo tip for the order-retry response; when it is dismissed, it re-enables the recharge
 * controller's controls through the owning ResponseHandler.
 */
package com.gardatec.android.qqplugin.buscard;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.TipsInfo;

class OrderRetryDialogTask extends TipsInfo {
	final ResponseHandler outer;

	OrderRetryDialogTask(ResponseHandler responseHandler, JsonObject result, Bundle data) {
		super(result, data);
		
		outer = responseHandler;
	}

	@Override
	public void dismiss() {
		outer.presenter.setEnabled(true);
	}
}
