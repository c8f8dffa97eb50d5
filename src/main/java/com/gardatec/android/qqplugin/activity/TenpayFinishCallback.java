/*
 * Finishes the Tenpay activity as soon as the home key callback fires, with no further checks.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.net.callback.HomeKeyListener;

class TenpayFinishCallback implements HomeKeyListener {
	final TenpayUtilActivity activity;

	TenpayFinishCallback(TenpayUtilActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onHomeKey() {
		activity.finish();
	}
}
