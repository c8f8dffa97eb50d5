/*
 * Handles a coupon picked for a charge. It asks the activity's presenter for an online order only
 * when the agreement box is selected, and otherwise shows a toast. In both cases it reports a
 * click and a click-order event.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.UiHelper;

class ChargeClickListener implements CouponSelectListener
{

    @Override
    public void onCouponSelected(long couponId, String title, long fee) {
        if (this.activity.isSelectAgreement) {
            this.activity.mPresenter.requestOrder("online", couponId, title, fee);
        } else {
            UiHelper.showToast(this.activity.mContext, this.activity.mContext.getResources().getString(2131427342), 1);
        }
        // The reports below run even when the agreement is not selected and no order was sent. The
        // source activity id comes from the plain (type 0) cache entry.
        String fromActid = EncryptLruCache.getInstance(this.activity.mContext.getApplicationContext()).getString("cache_from_actid", 0);
        // The control id is looked up by field name, so couponId 3 reads ReportConstant's
        // CTRL_ID_CHARGE_FEE_3.
        int ctrlId = ReportConstant.getStaticFieldValue(ReportConstant.class, "CTRL_ID_CHARGE_FEE_" + couponId);
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, fromActid, "1001", 2000, ctrlId);
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICKORDER, fromActid, "1001", 2000, ctrlId);
    }

    ChargeClickListener( BusCardActivity activity) {
        this.activity = activity;
    }

    final BusCardActivity activity;
}
