/*
 * Handles taps on the flowing button. It shows the loading-balance progress dialog and sends a
 * reservoir request with the owning listener's actId through the presenter. It then reports the
 * click with the value cached under cache_from_actid.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;

class FlowingButtonClickListener implements View.OnClickListener {

	FlowingButtonClickListener(FlowingButtonAnimatorListener owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		String text = owner.cardActivity.getString(R.string.buscard_loading_balance);
		owner.cardActivity.showProgressDialog(text, false);
		owner.cardActivity.mPresenter.sendRequest("reservoir", owner.actId);
		String url = CacheStore.getInstance(owner.cardActivity.getApplicationContext()).getString("cache_from_actid", 0);
		ReportManager.getInstance().report(ReportConstant.ModuleEventName.CLICK, url, "1001", 2000, 20000002);
	}

	final FlowingButtonAnimatorListener owner;
}
