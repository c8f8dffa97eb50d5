/*
 * Dialog parameters that call the presenter's reload with a flag fixed at construction. Both the
 * positive and the negative button make the same call, so the button chosen does not change the
 * outcome. The other arguments go to DialogParams.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.util.DialogParams;

class RedepositPresenterToggleCallback extends DialogParams {

	final RedepositActivity activity;
	/**
	 * Both buttons pass this flag to reload; it is set once per dialog.
	 */
	final boolean enabled;

	RedepositPresenterToggleCallback(RedepositActivity activity,
			int hasNegativeBtn, String title, String text, String text_gravity,
			int positiveAction, int negativeAction, String negativeText,
			int dialog_image, int dialog_type, String cancel_text,
			String two_btns_padding, String ok_text, String cancel_hint,
			Bundle retBundle, int ipcParam, boolean enabled) {
		super(hasNegativeBtn, title, text, text_gravity, positiveAction,
				negativeAction, negativeText, dialog_image, dialog_type,
				cancel_text, two_btns_padding, ok_text, cancel_hint, retBundle,
				ipcParam);
		this.activity = activity;
		this.enabled = enabled;
	}

	@Override
	public void onNegative() {
		activity.mPresenter.reload(enabled);
	}

	@Override
	public void onPositive() {
		activity.mPresenter.reload(enabled);
	}

}
