/*
 * Sends the registration request again through the activity's presenter. It then reports a click
 * event carrying the activity id and fixed codes, so every resend tap is counted.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;
import com.gardatec.android.qqplugin.report.ReportManager;

class PhoneRegisterResendListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	PhoneRegisterResendListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.presenter.sendRequest();
		ReportManager.getInstance().reportEvent(ModuleEventName.CLICK,
				activity.actId, "2000", 1400, 14000001);
	}
}
