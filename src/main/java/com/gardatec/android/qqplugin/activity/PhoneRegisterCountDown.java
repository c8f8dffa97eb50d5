/*
 * Runs the resend countdown for the SMS code. Each tick shows the seconds left and keeps the
 * resend text disabled, and the finish re-enables it.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.util.CountDownCallback;

class PhoneRegisterCountDown extends CountDownCallback {
	final PhoneRegisterActivity activity;

	PhoneRegisterCountDown(PhoneRegisterActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onCountdownTick(final long millisUntilFinished) {

		// The seconds come from integer division, so 59400 ms left shows as (59) after the resend
		// wording.
		activity.mPhoneRegetText.setText(activity.getResources().getString(R.string.tenpay_register_sms_resend) + "("
				+ millisUntilFinished / 1000 + ")");
		activity.mPhoneRegetText.setEnabled(false);

	}

	@Override
	public void onCountdownFinished() {

		activity.mPhoneRegetText.setText(activity.getResources().getString(R.string.tenpay_register_sms_resend));
		// Only the finish sets the blue text color; the ticks never change it.
		activity.mPhoneRegetText.setTextColor(activity.getResources().getColor(R.color.tenpaysdk_bg_blue));
		activity.mPhoneRegetText.setEnabled(true);
	}

}
