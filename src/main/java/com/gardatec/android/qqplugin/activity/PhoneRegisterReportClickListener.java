/*
 * Opens the send-failure dialog on click, then reports a click action with the activity's source
 * id and the fixed codes 2000, 1400 and 14000003.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;

class PhoneRegisterReportClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	PhoneRegisterReportClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showSendFailDialog();
		ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, activity.fromActId, "2000", 1400, 14000003);
	}

}
