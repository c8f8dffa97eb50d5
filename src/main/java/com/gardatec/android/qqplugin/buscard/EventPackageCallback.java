package com.gardatec.android.qqplugin.buscard;

import com.gardatec.android.qqplugin.entity.EventPkgEntity;
import com.gardatec.android.qqplugin.util.EventPackageListener;
import com.gardatec.android.qqplugin.util.LogUtil;

/**
 * Passes a loaded event package to the view of the handler's presenter.
 */
class EventPackageCallback implements EventPackageListener {
    final QueryResponseHandler parent;

    EventPackageCallback(QueryResponseHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onProcessFailed() {
        LogUtil.reportError(TransitPayPresenter.TAG, "EventPackageEntity process failed");
    }

    @Override
    public void onEventReady(EventPkgEntity edEntity) {
        // A null entity is logged and nothing is shown. The view is read at delivery time, so
        // events arriving after the view is cleared are dropped.
        if (edEntity == null) {
            LogUtil.reportError(TransitPayPresenter.TAG, "EventPackageEntity has ready, but entity is null");
            return;
        } else if (parent.page.view != null) {
            parent.page.view.showEvents(edEntity);
        }
    }
}
