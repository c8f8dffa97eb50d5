/*
 * Makes the rebate note view visible when run. The activity's view field must already be set.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class RedepositRebateNoteShowRunnable implements Runnable {
	final RedepositActivity activity;

	RedepositRebateNoteShowRunnable(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mRebateDiCardNote.setVisibility(View.VISIBLE);
	}
}
