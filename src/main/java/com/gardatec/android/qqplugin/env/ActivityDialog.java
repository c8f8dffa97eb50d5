/*
 * Holds the parameters for one dialog and keeps the Activity it was built for, so that its
 * left-button handler can close that Activity. Every other value goes unchanged to DialogParams.
 */
package com.gardatec.android.qqplugin.env;

import android.app.Activity;
import android.os.Bundle;

import com.gardatec.android.qqplugin.util.DialogParams;
import com.gardatec.android.qqplugin.util.StringUtil;

final class ActivityDialog extends DialogParams {

	final Activity activity;

	ActivityDialog(int type, String left, String center, String message,
			int messageGravity, int screenGravity, String url, int w, int h,
			String rightButtonText, String rightButtonCallback,
			String leftButtonText, String leftButtonCallback, Bundle data,
			int requestCode, Activity activity) {
		super(type, left, center, message, messageGravity, screenGravity, url,
				w, h, rightButtonText, rightButtonCallback, leftButtonText,
				leftButtonCallback, data, requestCode);
		this.activity = activity;
	}

	/**
	 * Finishing the owning Activity is the whole response. handleResponse names this method as the
	 * button callback for its two error codes.
	 */
	@Override
	public void onLeftBtnClick() {
		StringUtil.finish(activity);
	}
}
