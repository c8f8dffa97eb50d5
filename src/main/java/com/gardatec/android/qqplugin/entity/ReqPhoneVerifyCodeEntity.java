package com.gardatec.android.qqplugin.entity;

public class ReqPhoneVerifyCodeEntity extends ReqLoginEntity {
    private String ver;
    private String qq_ver;
    private int cityCode;
    private String phoneNumber;
    private String phoneCode;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getQq_ver() {
        return qq_ver;
    }

    public void setQq_ver(String qq_ver) {
        this.qq_ver = qq_ver;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
