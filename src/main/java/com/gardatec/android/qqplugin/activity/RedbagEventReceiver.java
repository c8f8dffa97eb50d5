/*
 * Receives redbag broadcasts. When the data says has_redbag is true, it reloads the card data if
 * the card page is visible, or else only updates the activity's doc label with the bg_tips text. A
 * missing extra, another event name or an empty value makes the broadcast do nothing.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class RedbagEventReceiver extends BroadcastReceiver {
	final BusCardActivity cardActivity;

	RedbagEventReceiver(BusCardActivity cardActivity) {
		this.cardActivity=cardActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("event") && intent.hasExtra("data")) {
			String event = intent.getStringExtra("event");
			String data = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(event) && event.equals("redbagevent") && !TextUtils.isEmpty(data)) {
				com.google.gson.s jsonParser = new com.google.gson.s();
				com.google.gson.p jsonObject = jsonParser.a(data);
				if ((jsonObject != null) && (jsonObject.l() != null)) {
					com.google.gson.t hasRedbag = jsonObject.l().c("has_redbag");
					if (hasRedbag != null) {
						String element = hasRedbag.c();
						// Only the exact string true counts; any other value leaves the broadcast
						// ignored.
						if (!TextUtils.isEmpty(element) && element.equals("true")) {
							// 0 is View.VISIBLE; a null or hidden card page falls through to the
							// label update.
							if (cardActivity.mCardPage != null && cardActivity.mCardPage.getVisibility() == 0) {
								// 当是主界面的话刷新页面
								cardActivity.mPresenter.loadData(0);
							} else {
								// 不是的话刷新文义字段
								com.google.gson.t notify = jsonObject.l().c("bg_tips");
								// 刷新文本
								if (notify != null && !TextUtils.isEmpty(notify.c())) {
									cardActivity.mDocLabel.setText(notify.c());
								}
							}
						}
					}
				}
			}
		}
	}
}
