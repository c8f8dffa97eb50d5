/*
 * Starts the card background's wave animation when run, and does nothing if the card layout is
 * null.
 */
package com.gardatec.android.qqplugin.activity;

class CardBgStartRunnable implements Runnable {
	final RedepositActivity activity;
	
	CardBgStartRunnable(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
			
		if (activity.mCardBgLayout != null) {
			activity.mCardBgLayout.startAnimationForWave();
		}
	}

}
