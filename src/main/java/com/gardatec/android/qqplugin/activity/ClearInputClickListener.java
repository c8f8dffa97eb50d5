/*
 * Empties the phone input on click and hides the clear icon directly, so the icon goes away as
 * soon as the text is removed.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class ClearInputClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	ClearInputClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mInputPhone.setText("");
		activity.mInputPhoneCloseImg.setVisibility(View.GONE);
	}
}
