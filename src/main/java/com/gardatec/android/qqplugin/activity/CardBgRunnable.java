/*
 * Refreshes the activity's card background layout when run, and does nothing if that layout is
 * null.
 */
package com.gardatec.android.qqplugin.activity;

class CardBgRunnable implements Runnable {
	final BusCardActivity cardActivity;

	CardBgRunnable(BusCardActivity cardActivity) {
		this.cardActivity = cardActivity;
	}

	public void run() {
		if (cardActivity.mCardBgLayout != null) {
			cardActivity.mCardBgLayout.refresh();
		}
	}
}
