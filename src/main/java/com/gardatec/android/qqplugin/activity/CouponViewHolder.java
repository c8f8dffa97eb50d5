/*
 * Holds the amount and coupon text views of one coupon row. CouponListAdapter stores it in the
 * row's tag so recycled rows skip findViewById.
 */
package com.gardatec.android.qqplugin.activity;

import android.widget.TextView;

class CouponViewHolder {
    final CouponListAdapter adapter;
    public TextView amountView;
    public TextView couponView;
    CouponViewHolder(CouponListAdapter adapter) {
        super();
        this.adapter = adapter;
        amountView = null;
        couponView = null;
    }
}
