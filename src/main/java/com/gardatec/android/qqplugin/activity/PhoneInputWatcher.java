/*
 * Keeps the phone screen's clear icon and confirm button in step with the input text after each
 * edit.
 */
package com.gardatec.android.qqplugin.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.gardatec.android.qqplugin.R;

class PhoneInputWatcher implements TextWatcher {
	final PhoneRegisterActivity activity;

	PhoneInputWatcher(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text, even a single space, shows the clear icon and enables the confirm
		// button with the blue style. Empty text hides the icon and disables the button with the
		// light blue style.
		if (s.toString().length() > 0) {
			activity.mInputPhoneCloseImg.setVisibility(View.VISIBLE);
			activity.mConfirmBtn.setTextAppearance(activity, R.style.tenpay_usr_btn_blue_style);
			activity.mConfirmBtn.setEnabled(true);
		} else {
			activity.mInputPhoneCloseImg.setVisibility(View.GONE);
			activity.mConfirmBtn.setTextAppearance(activity, R.style.tenpay_usr_btn_lightblue_style);
			activity.mConfirmBtn.setEnabled(false);
		}
	}

}
