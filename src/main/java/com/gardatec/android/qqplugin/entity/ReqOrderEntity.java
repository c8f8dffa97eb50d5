package com.gardatec.android.qqplugin.entity;

public class ReqOrderEntity {
    private String version;
    private String payFee;
    private String balance;
    private String deviceId;
    private String deviceType;
    private int cityCode;
    private String cardId;
    private String ats;
    private String cardPhyType;
    private int checkCardFlg;
    private String rapdu;
    private String protocolId;
    private String couponId;
    private String couponAmount;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPayFee() {
        return payFee;
    }

    public void setPayFee(String payFee) {
        this.payFee = payFee;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAts() {
        return ats;
    }

    public void setAts(String ats) {
        this.ats = ats;
    }

    public String getCardPhyType() {
        return cardPhyType;
    }

    public void setCardPhyType(String cardPhyType) {
        this.cardPhyType = cardPhyType;
    }

    public int getCheckCardFlg() {
        return checkCardFlg;
    }

    public void setCheckCardFlg(int checkCardFlg) {
        this.checkCardFlg = checkCardFlg;
    }

    public String getRapdu() {
        return rapdu;
    }

    public void setRapdu(String rapdu) {
        this.rapdu = rapdu;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }
}
