package com.gardatec.android.qqplugin.entity;

/**
 * 圈存/补登请求参数：ReqReloadEntity的另一组取值名称
 */
public class DoubtInfo extends ReqReloadEntity {

    public String getVersion() {
        return getVer();
    }

    public void setVersion(String version) {
        setVer(version);
    }

    public String getKeyData() {
        return getNextkey();
    }

    public String getSignKeyData() {
        return getNextkey();
    }

    public void setNextKey(String nextKey) {
        setNextkey(nextKey);
    }

    public void setOrderId(String orderId) {
        setTransactionId(orderId);
    }

    public void setAppCode(String appCode) {
        setLoadCur(appCode);
    }

    public void setStandardCode(int standardCode) {
        setCityCode(standardCode);
    }

    public void setCardData(String cardData) {
        setCardNo(cardData);
    }

    public void setTotalFee(String totalFee) {
        setLoadFee(totalFee);
    }
}
