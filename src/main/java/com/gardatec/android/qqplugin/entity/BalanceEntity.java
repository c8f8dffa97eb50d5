package com.gardatec.android.qqplugin.entity;

/**
 * 手机验证码请求参数：ReqPhoneVerifyCodeEntity的另一组取值名称
 */
public class BalanceEntity extends ReqPhoneVerifyCodeEntity {

    public String getQqVer() {
        return getQq_ver();
    }

    public String getPhone() {
        return getPhoneNumber();
    }
}
