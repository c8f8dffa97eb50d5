package com.gardatec.android.qqplugin.entity;

/**
 * 白名单请求参数：ReqWhiteListInfoEntity的另一组取值名称
 */
public class WhitelistEntity extends ReqWhiteListInfoEntity {

    public String getSkey() {
        return getQqSkey();
    }

    public String getSkeyType() {
        return getQqSkeyType();
    }
}
