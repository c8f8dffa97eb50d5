/*
 * When the event dialog closes, resets the shared event package loader and shows the event button
 * again for the same event. This undoes the hide done by the click listener.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.DialogInterface;

import com.gardatec.android.qqplugin.entity.BusCardEvent;
import com.gardatec.android.qqplugin.util.EventPackageLoader;

class BusCardEventDismissListener implements DialogInterface.OnDismissListener {
	final BusCardActivity activity;
	final BusCardEvent event;

	BusCardEventDismissListener(BusCardActivity activity, BusCardEvent event) {
		this.activity = activity;
		this.event = event;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		EventPackageLoader.getInstance(activity.mContext).reset();
		activity.showEventButton(event);
	}
}
