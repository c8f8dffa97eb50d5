/*
 * Click handler that passes the tap to the presenter's handleClick, then reports a click event
 * carrying the value cached under cache_from_actid.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;

class PresenterClickListener implements View.OnClickListener
{
	PresenterClickListener(BusCardActivity activity)
	{
		cardActivity=activity;
	}
	public void onClick(View v)
	{
		cardActivity.mPresenter.handleClick();
		String url = CacheStore.getInstance(cardActivity.getApplicationContext()).getString("cache_from_actid", 0);
		ReportManager.getInstance().report(ReportConstant.ModuleEventName.CLICK, url, "1001", 2000, 20000025);
	}
	
	final BusCardActivity cardActivity;


}
