/*
 * Flips the clicked view's selected state on each click, so the view works as a two-state toggle.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class ToggleSelectListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	ToggleSelectListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setSelected(!v.isSelected());
	}

}
