package com.gardatec.android.qqplugin.activity;

/**
 * 优惠券选择接口
 */
public interface CouponSelectListener {

    /**
     * 选择优惠标签
     * @param amount 红包总金额
     * @param couponId 优惠券id
     * @param couponAmount 优惠金额
     */
    void onCouponSelected(long amount, String couponId, long couponAmount);
}
