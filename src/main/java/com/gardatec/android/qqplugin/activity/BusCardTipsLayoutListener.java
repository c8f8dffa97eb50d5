/*
 * One-shot layout listener on the tips view. After the next layout it unregisters itself and, if
 * the event entry view is visible, shows the event button again from the EventPkgEntity stored in
 * that view's tag.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.gardatec.android.qqplugin.entity.EventPkgEntity;

class BusCardTipsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BusCardActivity activity;
    BusCardTipsLayoutListener(BusCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.mTips.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (activity.mEventEnterView != null && activity.mEventEnterView.getVisibility() == View.VISIBLE) {
            // The tag must hold an EventPkgEntity; the cast fails with anything else.
            EventPkgEntity button = (EventPkgEntity) activity.mEventEnterView.getTag();
            activity.showEventButton(button);
        }
    }
}
