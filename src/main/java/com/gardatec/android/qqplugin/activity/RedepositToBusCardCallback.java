/*
 * Replaces the tips' show step with navigation. Calling show starts BusCardActivity with the
 * cached skey and uin, each defaulting to an empty string, and then finishes the redeposit
 * activity, so the redeposit screen is left.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gardatec.android.qqplugin.util.TipsInfo;

class RedepositToBusCardCallback extends TipsInfo {
	final RedepositActivity activity;

	RedepositToBusCardCallback(RedepositActivity activity, int hasNegativeBtn,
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
	public void show() {
		// The display arguments still reach TipsInfo, but this override does not read them.
		Intent intent = new Intent(activity.mContext, BusCardActivity.class);
		intent.putExtra("skey", activity.mSp.getString("SP_CACHE_SKEY", ""));
		intent.putExtra("uin", activity.mSp.getString("SP_CACHE_UIN", ""));
		activity.startActivity(intent);
		activity.finish();
	}
}
