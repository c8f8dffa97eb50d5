/*
 * Dialog parameters that pass every display field, in the same order, to DialogParams. When the
 * dialog's action fires, it hands the host activity to StringUtil2.onDialogAction.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gardatec.android.qqplugin.util.DialogParams;
import com.gardatec.android.qqplugin.util.StringUtil2;

class CardRequestTask extends DialogParams
{
	final Activity activity;

	CardRequestTask(BusCardActivity cardActivity, int type, String title, String content, String hint, int iconId,
			int styleId, String leftText, int leftColor, int rightColor, String rightText, String leftData,
			String rightData, String extraData, Bundle bundle, int flags, Activity hostActivity)
	{
		super(type, title, content, hint, iconId, styleId, leftText, leftColor, rightColor, rightText, leftData,
				rightData, extraData, bundle, flags);
		this.cardActivity =cardActivity;
		activity = hostActivity;
	}

	/**
	 * Only the host activity is used here; the stored BusCardActivity plays no part in the action.
	 */
	@Override
	public void onAction()
	{
		StringUtil2.onDialogAction(activity);
	}
	
	final BusCardActivity cardActivity;

}
