package com.gardatec.android.qqplugin.entity;

/**
 * 圈存/补登请求参数：ReqReloadEntity的另一组取值名称
 */
public class DoubtInfo extends ReqReloadEntity {

    public String getVersion() {
        return getVer();
    }

    public String getKeyData() {
        return getNextkey();
    }

    public String getSignKeyData() {
        return getNextkey();
    }
}
