/*
 * Handles a tap on the event button by hiding the button and then opening the event dialog for the
 * BusCardEvent held in the tapped view's tag.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.entity.BusCardEvent;

class BusCardEventClickListener implements View.OnClickListener {
	final BusCardActivity activity;

	BusCardEventClickListener(BusCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideEventButton();
		activity.showEventDialog((BusCardEvent) v.getTag());
	}
}
