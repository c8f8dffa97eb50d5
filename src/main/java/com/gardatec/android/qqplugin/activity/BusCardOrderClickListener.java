/*
 * Click handler for an order entry on the bus card screen. It starts ReplaceLoadActivity with the
 * intent that BusCardActivity builds from the order and its type, reports a click using the cached
 * source URL and action id, then finishes the activity.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.p;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;

class BusCardOrderClickListener implements View.OnClickListener {
    final BusCardActivity activity;
    final p order;
    final int orderType;
    BusCardOrderClickListener(BusCardActivity activity, p order, int orderType) {
        this.activity = activity;
        this.order = order;
        this.orderType = orderType;
    }

    @Override
    public void onClick(View v) {
        Intent intent = activity.getOrderIntent(order, orderType,ReplaceLoadActivity.class);
        activity.startActivity(intent);
        // Both values are read from EncryptLruCache under fixed keys just before the report; 1001
        // and 10000002 are passed as the fixed identifiers for this click.
        String h5url = EncryptLruCache.getInstance(activity.mContext.getApplicationContext()).getString("cache_from_h5url", 0);
        String actId = EncryptLruCache.getInstance(activity.mContext.getApplicationContext()).getString("cache_from_actid", 0);
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK,actId,  h5url, 1001,  10000002);
        activity.finish();
    }
}
