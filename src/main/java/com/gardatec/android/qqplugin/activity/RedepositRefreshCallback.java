/*
 * Dialog parameters whose negative button stops the presenter's polling, resets its state and then
 * calls gotoOrderState, in that order. The positive button keeps DialogParams' behaviour.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.util.DialogParams;

class RedepositRefreshCallback extends DialogParams {
	final RedepositActivity activity;

	RedepositRefreshCallback(RedepositActivity activity, int hasNegativeBtn,
			String title, String text, String text_gravity, int positiveAction,
			int negativeAction, String negativeText, int dialog_image,
			int dialog_type, String cancel_text, String two_btns_padding,
			String ok_text, String cancel_hint, Bundle retBundle, int ipcParam) {
		super(hasNegativeBtn, title, text, text_gravity, positiveAction,
				negativeAction, negativeText, dialog_image, dialog_type,
				cancel_text, two_btns_padding, ok_text, cancel_hint, retBundle,
				ipcParam);
		this.activity = activity;
	}

	@Override
	public void onNegative() {
		activity.mPresenter.stopPolling();
		activity.mPresenter.resetState();
		activity.gotoOrderState();

	}
}
