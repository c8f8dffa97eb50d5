/*
 * Request data for card information: the login fields from ReqLoginEntity plus city code, version,
 * card type and a JSON array payload. It also holds an int/String key pair shaped like the
 * encryptKey and signKey that VerifyPhoneRegisterCodeEngine passes to send.
 */
package com.gardatec.android.qqplugin.entity;

import org.json.JSONArray;

public class ReqCardInfoEntity  extends ReqLoginEntity{
    private int city_code;
    private String ver;
    private String cardType;
    /**
     * setData stores the given array itself, not a copy, so later changes by the caller show up
     * here.
     */
    private JSONArray data;
    private int encryptkey;
    private String signkey;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getCity_code() {
        return city_code;
    }

    public void setCity_code(int city_code) {
        this.city_code = city_code;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public int getEncryptkey() {
        return encryptkey;
    }

    public void setEncryptkey(int encryptkey) {
        this.encryptkey = encryptkey;
    }

    public String getSignkey() {
        return signkey;
    }

    public void setSignkey(String signkey) {
        this.signkey = signkey;
    }
}
