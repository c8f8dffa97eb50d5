/*
 * A tips dialog for the friends screen whose show() logs and finishes the friends activity instead
 * of displaying anything of its own.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.TipsInfo;

class FriendsLeftButtonDialog extends TipsInfo {

	final FriendsActivity activity;

	FriendsLeftButtonDialog(FriendsActivity activity, int code, String msg, String tipsTitle, String btnUrl, int contentAlign,
			int contentLinemargin, String content, int tipsDimType, int btnDimType, String btnWording, String lBtnTips, String rBtnWording,
			String url, Bundle bundle, int iIsCallbackServer) {

		// Every tips setting passes unchanged to TipsInfo; only the activity is kept, for use in
		// show().
		super(code, msg, tipsTitle, btnUrl, contentAlign, contentLinemargin, content, tipsDimType, btnDimType, btnWording, lBtnTips,
				rBtnWording, url, bundle, iIsCallbackServer);
		this.activity = activity;
	}

	@Override
	public void show() {

		LogUtil.logDebug("NfcManager", "onLeftBtnClick");
		activity.finish();
	}
}
