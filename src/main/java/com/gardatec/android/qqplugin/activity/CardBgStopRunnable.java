/*
 * Stops the card background's wave animation when run; a null card layout makes it a no-op.
 */
package com.gardatec.android.qqplugin.activity;

class CardBgStopRunnable implements Runnable {
	final RedepositActivity activity;
	
	CardBgStopRunnable(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
			
		if (activity.mCardBgLayout != null) {
			activity.mCardBgLayout.stopAnimationForWave();
		}
	}

}
