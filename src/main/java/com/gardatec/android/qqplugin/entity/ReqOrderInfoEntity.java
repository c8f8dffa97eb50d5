/*
 * Holds one order's values: total fee, card number and name, order id, city number, a QR string
 * and the raw order JSON. All are plain fields with no checks.
 */
package com.gardatec.android.qqplugin.entity;

import org.json.JSONObject;

public class ReqOrderInfoEntity {
    /**
     * The fee is kept as text exactly as set; no parsing or unit conversion happens here.
     */
    private String mTotalFee;
    private String mCardNo;
    private String mCardName;
    private String mOrderId;
    /**
     * This is the only int field; if never set it reads 0.
     */
    private int mCityNo;
    private String qrString;
    /**
     * The setter keeps the caller's JSONObject, not a copy.
     */
    private JSONObject orderObj;

    public String getQrString() {
        return qrString;
    }

    public void setQrString(String qrString) {
        this.qrString = qrString;
    }

    public JSONObject getOrderObj() {
        return orderObj;
    }

    public void setOrderObj(JSONObject orderObj) {
        this.orderObj = orderObj;
    }

    /**
     * Accessor names keep the m prefix of the fields, for example getmTotalFee.
     */
    public String getmTotalFee() {
        return mTotalFee;
    }

    public void setmTotalFee(String mTotalFee) {
        this.mTotalFee = mTotalFee;
    }

    public String getmCardNo() {
        return mCardNo;
    }

    public void setmCardNo(String mCardNo) {
        this.mCardNo = mCardNo;
    }

    public String getmCardName() {
        return mCardName;
    }

    public void setmCardName(String mCardName) {
        this.mCardName = mCardName;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public int getmCityNo() {
        return mCityNo;
    }

    public void setmCityNo(int mCityNo) {
        this.mCityNo = mCityNo;
    }


}
