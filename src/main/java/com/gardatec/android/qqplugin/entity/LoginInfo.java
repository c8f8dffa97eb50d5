package com.gardatec.android.qqplugin.entity;

/**
 * 登录信息：ReqLoginEntity的另一组取值名称
 */
public class LoginInfo extends ReqLoginEntity {

    public String getSkey() {
        return getQqSkey();
    }

    public String getSkeyType() {
        return getQqSkeyType();
    }
}
