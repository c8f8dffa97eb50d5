package com.gardatec.android.qqplugin.entity;

/**
 * 退款请求参数：ReqRefundEntity的另一组取值名称
 */
public class RefundEntity extends ReqRefundEntity {

    public int getFailFlag() {
        return getFailflag();
    }
}
