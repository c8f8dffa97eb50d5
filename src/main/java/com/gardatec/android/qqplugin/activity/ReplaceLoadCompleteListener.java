/*
 * Logs each completion notification's JSON under the "CFT" tag and takes no other action.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.listener.NotifyListener;
import com.gardatec.android.qqplugin.util.LogUtil;

class ReplaceLoadCompleteListener implements NotifyListener {
	final ReplaceLoadActivity activity;

	ReplaceLoadCompleteListener(ReplaceLoadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNotify(com.google.gson.JsonObject json) {
		LogUtil.log("CFT", "onNotifyComplete: " + json);
	}
}
