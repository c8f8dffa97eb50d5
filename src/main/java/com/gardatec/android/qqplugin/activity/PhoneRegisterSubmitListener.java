/*
 * Handles the submit tap on the phone registration screen, where one input field means different
 * things depending on whether the captcha layout is shown. With no captcha, it stores a valid
 * verification code and sends the request. With a captcha, it stores the text as the captcha and
 * sends that instead. Bad input only shows a toast, but the click is still reported and
 * afterSubmit still runs.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.StringUtil2;

class PhoneRegisterSubmitListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	PhoneRegisterSubmitListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String code = activity.codeInput.getText().toString();
		if (activity.captchaLayout.getVisibility() == View.GONE) {
			if (!StringUtil2.isEmpty(code) && StringUtil2.isValidCode(code)) {
				// Consent is only needed when there is agreement text; an empty agreement text
				// skips the checkbox check.
				if (activity.agreeCheck.isSelected() || StringUtil2.isEmpty(activity.agreementText)) {
					activity.verifyCode = code;
					activity.presenter.sendRequest();
				} else {
					DialogUtil2.showToast(activity.mContext, activity.mContext
							.getString(R.string.NoticeMsg2), 1);
				}
			} else {
				DialogUtil2.showToast(activity.mContext, activity.mContext
						.getString(R.string.invalid_msg_pwd), 1);
			}
			ReportManager.getInstance().reportEvent(ReportConstant.ModuleEventName.CLICK,
					activity.actId, "2000", 1300, 13000001);
		} else {
			// captcha input is shown: the entered text is the captcha
			if (!StringUtil2.isEmpty(code)) {
				activity.captchaCode = code;
				activity.presenter.sendCaptcha();
			} else {
				DialogUtil2.showToast(activity.mContext, activity.mContext
						.getString(R.string.invalid_image_captcha), 1);
			}

			ReportManager.getInstance().reportEvent(ReportConstant.ModuleEventName.CLICK,
					activity.actId, "2000", 1400, 14000002);
		}
		activity.afterSubmit();
	}
}
