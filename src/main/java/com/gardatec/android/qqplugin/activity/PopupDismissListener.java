/*
 * Runs the activity's dismiss animation whenever the charge popup built by ChargePopupRunnable is
 * dismissed.
 */
package com.gardatec.android.qqplugin.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

	PopupDismissListener(ChargePopupRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss() {
		owner.cardActivity.dismissAnimation();
	}

	final ChargePopupRunnable owner;
}
