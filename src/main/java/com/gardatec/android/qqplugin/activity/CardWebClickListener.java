/*
 * Click handler that opens the captured url in the activity's QQ web view, with common parameters
 * built with 1001 plus a b_c_flag entry.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.util.CommonParamUtil;

import java.util.HashMap;

class CardWebClickListener implements View.OnClickListener {
	final BusCardActivity cardActivity;
	final String          url;

	CardWebClickListener(BusCardActivity cardActivity, String url) {
		this.cardActivity = cardActivity;
		this.url = url;
	}

	public void onClick(View view) {
		HashMap<String, String> M = CommonParamUtil.buildParams(null, 1001);
		M.put("b_c_flag", "1");
		cardActivity.gotoQQWebView(url, M, null, false);
	}
}
