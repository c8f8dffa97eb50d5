/*
 * Waits until the layout has been laid out before showing the event button. On the first global
 * layout pass it unregisters itself, so it runs only once, and then passes the stored EventEntity
 * to the activity's showEventButton.
 */
package com.gardatec.android.qqplugin.activity;

import android.widget.RelativeLayout;

import com.gardatec.android.qqplugin.entity.EventEntity;

class EventButtonLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    @Override
    public void onGlobalLayout() {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.showEventButton(eventEntity);
    }

    EventButtonLayoutListener( BusCardActivity activity,  RelativeLayout layout, EventEntity entity) {
        this.activity = activity;
        this.layout = layout;
        this.eventEntity = entity;
    }

    final BusCardActivity activity;

    final EventEntity eventEntity;

    final RelativeLayout layout;
}
