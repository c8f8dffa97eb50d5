/*
 * Click handler for one coupon row that passes the row's amount, coupon id and coupon amount to
 * the adapter's CouponSelectListener.
 */
package com.gardatec.android.qqplugin.activity;

import android.text.TextUtils;
import android.view.View;

class CouponClickListener implements View.OnClickListener {
    final CouponListAdapter adapter;
    final String amount;
    final String couponId;
    final String couponAmount;
    CouponClickListener(CouponListAdapter adapter, String amount, String couponId, String couponAmount) {
        this.adapter = adapter;
        this.amount = amount;
        this.couponId = couponId;
        this.couponAmount = couponAmount;
    }
    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {

            // The amount is parsed with Long.valueOf, which throws on a non-numeric string; an
            // empty coupon amount becomes 0 instead. Nothing happens when no listener is set.
            adapter.listener.onCouponSelected(Long.valueOf(amount),couponId, (TextUtils.isEmpty(couponAmount) == false ? Long.valueOf(couponAmount) : 0));
        }
    }
}
