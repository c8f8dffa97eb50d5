/*
 * One submit button serves both registration steps. While the hint view is gone, the input is a
 * phone number that a code is requested for; otherwise it is the code to submit. Each branch
 * checks the input, stores it and calls the presenter.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;
import android.widget.Toast;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.Utils;

class RegisterSubmitClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	RegisterSubmitClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		String tmpEdit = activity.phoneInput.getText().toString();
		if (activity.hintView.getVisibility() == View.GONE) {
			// An empty or invalid number gets a toast and no request.
			if (Utils.isEmpty(tmpEdit) || !Utils.isValid(tmpEdit)) {
				UiHelper.showToast(activity.mContext, activity.mContext.getString(R.string.tenpay_phone_num_invalid), Toast.LENGTH_LONG);
			} else {
				// The agreement check is enforced only when agreement text exists; with an empty
				// registPhoneAgree the request goes ahead unselected.
				if (!activity.agreeCheck.isSelected() && !Utils.isEmpty(activity.registPhoneAgree)) {
					UiHelper.showToast(activity.mContext, activity.mContext.getString(R.string.tenpay_register_agree), Toast.LENGTH_LONG);
				} else {
					activity.phoneNumber = tmpEdit;
					activity.presenter.requestVerifyCode();
				}
			}

			// The click is reported whether or not the checks passed.
			ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, activity.fromActId, "2000", 1300,
					13000001);

		} else {
			if (!Utils.isEmpty(tmpEdit)) {
				activity.phoneCode = tmpEdit.toString();
				activity.presenter.submitVerifyCode();

			} else {
				UiHelper.showToast(activity.mContext, activity.mContext.getString(R.string.tenpay_register_code_error), Toast.LENGTH_LONG);
			}

			ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, activity.fromActId, "2000", 1400,
					14000002);
		}

		// Runs after both branches, even when a toast was shown.
		activity.hideSoftKeyboard();

	}

}
