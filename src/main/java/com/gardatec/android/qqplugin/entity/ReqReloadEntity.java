/*
 * Request data for a card reload, built on the login fields of ReqLoginEntity and extended
 * unchanged by ReqDoubtEntity. It carries card identity, the load amount and currency, a
 * transaction id, an encryptkey/signkey pair plus a nextkey, client environment, version, an rapdu
 * string and a step counter. All of these are plain values with no checks.
 */
package com.gardatec.android.qqplugin.entity;

public class ReqReloadEntity extends ReqLoginEntity{
    private int cityCode;
    private String cardType;
    
    private String transactionId;
    
    private String cardNo;
    /**
     * Amount and currency are strings stored as given; nothing here validates or converts them.
     */
    private String loadFee;
    private String loadCur;
    /**
     * Ints that are never set read 0, so an entity without calls to setEncryptkey, setCityCode or
     * setStep reports 0 for them.
     */
    private int encryptkey;
    private String signkey;
    /**
     * This is held alongside signkey as a separate String; this class does not derive one from the
     * other.
     */
    private String nextkey;
    private String clientEnv;
    private String ver;
    private String rapdu;
    /**
     * This is just an int the caller sets and reads; nothing here advances it.
     */
    private int step;
    
    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getLoadCur() {
        return loadCur;
    }

    public void setLoadCur(String loadCur) {
        this.loadCur = loadCur;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getLoadFee() {
        return loadFee;
    }

    public void setLoadFee(String loadFee) {
        this.loadFee = loadFee;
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

    public String getNextkey() {
        return nextkey;
    }

    public void setNextkey(String nextkey) {
        this.nextkey = nextkey;
    }

    public String getClientEnv() {
        return clientEnv;
    }

    public void setClientEnv(String clientEnv) {
        this.clientEnv = clientEnv;
    }

    public String getRapdu() {
        return rapdu;
    }

    public void setRapdu(String rapdu) {
        this.rapdu = rapdu;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

}
