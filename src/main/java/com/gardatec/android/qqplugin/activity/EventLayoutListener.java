/*
 * One-shot layout listener: after the notify layout has been laid out, it shows the event button
 * for the captured event.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.gardatec.android.qqplugin.entity.BusCardEvent;

class EventLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	@Override
	public void onGlobalLayout() {
		// The listener removes itself first, so it does not run again on each later layout pass.
		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		cardActivity.showEventButton(event);
	}
	
	EventLayoutListener(BusCardActivity cardActivity, RelativeLayout notifyLayout, BusCardEvent eventInfo)
	{
		this.cardActivity =cardActivity;
		layout=notifyLayout;
		event=eventInfo;
	}
	final BusCardActivity cardActivity;

	final RelativeLayout layout;

	final BusCardEvent event;

}
