/*
 * Receives the outcome of the event-package load started in CardPageCallback.onEventQueried and
 * shows the ready events on the page view, reached through the owning callback's presenter. A
 * failure or a null result is only logged.
 */
package com.gardatec.android.qqplugin.buscard.page;

import com.gardatec.android.qqplugin.entity.BusCardEvent;
import com.gardatec.android.qqplugin.util.EventListener;
import com.gardatec.android.qqplugin.util.LogUtil;

class EventPackageCallback implements EventListener {
    final CardPageCallback owner;

    EventPackageCallback(CardPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onProcessFailed() {
        LogUtil.w(CardPayPresenter.TAG, "EventPackageEntity process failed");
    }

    @Override
    public void onEventsReady(BusCardEvent events) {
        if (events == null) {
            LogUtil.w(CardPayPresenter.TAG, "EventPackageEntity has ready, but entity is null");
            return;
        }

        // The view may be gone by the time the events arrive, so it is checked here.
        if (owner.page.view != null) {
            owner.page.view.showEvents(events);
        }
    }
}
