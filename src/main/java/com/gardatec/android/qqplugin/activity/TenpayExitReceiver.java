/*
 * Finishes the Tenpay activity on any broadcast it receives, but only while that activity is not
 * already finishing and its mExitEnable flag is set.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TenpayExitReceiver extends BroadcastReceiver {
	final TenpayUtilActivity activity;

	TenpayExitReceiver(TenpayUtilActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((activity != null) && !activity.isFinishing()
				&& activity.mExitEnable)
			activity.finish();
	}
}
