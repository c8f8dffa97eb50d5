/*
 * Requests a new verification code through the presenter on click, with no input check, and
 * reports the click with the codes 2000, 1400 and 14000001.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;

class SendCodeClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	SendCodeClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.presenter.requestVerifyCode();
		ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, activity.fromActId, "2000", 1400, 14000001);
	}

}
