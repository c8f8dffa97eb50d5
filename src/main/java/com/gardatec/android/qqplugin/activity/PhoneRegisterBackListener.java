/*
 * Makes a back control's tap behave like the system back key by calling the activity's
 * onBackPressed.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class PhoneRegisterBackListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	PhoneRegisterBackListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
