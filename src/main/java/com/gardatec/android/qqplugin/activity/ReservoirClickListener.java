/*
 * On a click of the flowing button, shows a non-cancelable progress dialog and asks the presenter
 * for a reservoir order, using the reservoir id held by the parent listener. It then reports the
 * click with the cached source activity id.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;

class ReservoirClickListener implements android.view.View.OnClickListener
{

    ReservoirClickListener( EventButtonAnimatorListener animatorListener) {
        parent = animatorListener;
    }

    @Override
    public void onClick(View v) {
        String tips = parent.activity.getString(2131427459);
        parent.activity.showProgressDialog(tips, false);
        // reservoirId is parsed with Long.valueOf, so a null or non-numeric id throws from this
        // handler after the dialog is already showing.
        parent.activity.mPresenter.requestOrder("reservoir", Long.valueOf(parent.reservoirId).longValue(), null, 0L);
        String fromActid = EncryptLruCache.getInstance(parent.activity.getApplicationContext()).getString("cache_from_actid", 0);
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, fromActid, "1001", 2000, 20000002);
    }

    final EventButtonAnimatorListener parent;
}
