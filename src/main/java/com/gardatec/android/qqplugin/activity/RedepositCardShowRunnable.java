/*
 * Starts the card background's wave animation when run, and does nothing if the background layout
 * is null.
 */
package com.gardatec.android.qqplugin.activity;

class RedepositCardShowRunnable implements Runnable {
	final RedepositActivity activity;

	RedepositCardShowRunnable(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.mCardBgLayout != null) {
			activity.mCardBgLayout.startAnimationForWave();
		}
	}
}
