/*
 * Forwards a click to the register activity so that it shows focus and the hint for the input.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class PhoneRegisterClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	PhoneRegisterClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showFocusAndHint();
	}

}
