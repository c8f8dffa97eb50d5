/*
 * Runnable that asks the owning BusCardActivity's card background layout to refresh itself, and
 * does nothing while that layout is still null.
 */
package com.gardatec.android.qqplugin.activity;

class BusCardBgRefreshRunnable implements Runnable {

    final BusCardActivity activity;
    BusCardBgRefreshRunnable(BusCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mCardBgLayout != null) {
            activity.mCardBgLayout.refresh();
        }
    }
}
