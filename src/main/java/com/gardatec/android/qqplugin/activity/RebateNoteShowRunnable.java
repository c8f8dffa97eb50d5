/*
 * Shows the rebate note view when run, so the reveal can happen later on whichever thread runs it.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class RebateNoteShowRunnable implements Runnable {
	final RedepositActivity activity;

	RebateNoteShowRunnable(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mRebateDiCardNote.setVisibility(View.VISIBLE);
	}
}
