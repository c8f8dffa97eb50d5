/*
 * Routes a click on its view to the register activity's back handling, so the button acts like the
 * system Back key.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	BackClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
