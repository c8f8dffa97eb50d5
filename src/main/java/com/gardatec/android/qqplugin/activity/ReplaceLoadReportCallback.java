package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.DialogParams;

/**
 * Dialog parameters that report which button was pressed. Both buttons read the cached H5 URL and
 * activity id from CacheStore and send a click event, each button with its own event code. Only
 * the negative button then finishes the activity.
 */
class ReplaceLoadReportCallback extends DialogParams {
	final ReplaceLoadActivity activity;

	ReplaceLoadReportCallback(ReplaceLoadActivity activity, int hasNegativeBtn,
			String title, String text, String text_gravity, int positiveAction,
			int negativeAction, String negativeText, int dialog_image,
			int dialog_type, String cancel_text, String two_btns_padding,
			String ok_text, String cancel_hint, Bundle retBundle,
			int ipcParam) {
		super(hasNegativeBtn, title, text, text_gravity, positiveAction,
				negativeAction, negativeText, dialog_image, dialog_type,
				cancel_text, two_btns_padding, ok_text, cancel_hint, retBundle,
				ipcParam);
		this.activity = activity;
	}

	@Override
	public void onNegative() {
		// The values are read on every press rather than at construction, so the report uses what
		// is cached at click time.
		String h5URl = CacheStore.getInstance(activity.mContext.getApplicationContext())
				.read("cache_from_h5url", 0);
		String actid = CacheStore.getInstance(activity.mContext.getApplicationContext())
				.read("cache_from_actid", 0);

		ReportManager.getInstance().reportEvent(ModuleEventName.CLICK, actid, h5URl,
				1600, 16000002);

		// The activity is finished only after the report has been sent.
		activity.finish();
	}

	@Override
	public void onPositive() {
		String h5URl = CacheStore.getInstance(activity.mContext.getApplicationContext())
				.read("cache_from_h5url", 0);
		String actid = CacheStore.getInstance(activity.mContext.getApplicationContext())
				.read("cache_from_actid", 0);

		// The positive button only reports; the activity stays open.
		ReportManager.getInstance().reportEvent(ModuleEventName.CLICK, actid, h5URl,
				1600, 16000003);

	}
}
