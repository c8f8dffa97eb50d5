/*
 * Defers a card lifecycle task: its onStart is called only when this runnable is run, on whatever
 * thread runs it.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.buscard.CardLifecycle;

class NetTaskRunnable implements Runnable {
	final NetBaseActivity activity;
	final CardLifecycle task;

	NetTaskRunnable(NetBaseActivity activity, CardLifecycle task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		task.onStart();
	}
}
