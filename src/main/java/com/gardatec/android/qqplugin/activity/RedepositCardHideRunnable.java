/*
 * Stops the card background's wave animation when run, and does nothing if the background layout
 * is null.
 */
package com.gardatec.android.qqplugin.activity;

class RedepositCardHideRunnable implements Runnable {
	final RedepositActivity activity;

	RedepositCardHideRunnable(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.mCardBgLayout != null) {
			activity.mCardBgLayout.stopAnimationForWave();
		}
	}
}
