/*
 * Opens the selected bus card item's URL in the QQ web view. The request carries common parameters
 * built with code 1001 plus a "b_c_flag" of "1". A null item is ignored.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.control.ItemSelectListener;
import com.gardatec.android.qqplugin.entity.BusCardItem;
import com.gardatec.android.qqplugin.util.CommonParamUtil;

import java.util.HashMap;

class BusCardEntityListener implements ItemSelectListener {
	final BusCardActivity activity;

	BusCardEntityListener(BusCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(BusCardItem busCardItem) {
		if (busCardItem != null) {
			HashMap<String, String> param = CommonParamUtil.buildParams(null,1001);
			param.put("b_c_flag" , "1");
			activity.gotoQQWebView(busCardItem.getUrl(), param, null, false);
		}
	}
}
