/*
 * Plain holder for a card's number, balance, limit and billing type. It is filled through setters
 * and read through getters with no validation.
 */
package com.gardatec.android.qqplugin.nfc;

public class CardInfo {

    /**
     * A stored value of 1234 means 12.34 in the main currency unit.
     */
    private int balance;//以分为单位
    private String cardNo;//真实卡号，非物理唯一卡号
    private String type;
    private int limit;

    /**
     * 获取当前卡号
     */
    public String getCardNo() {
        return this.cardNo;
    }

    /**
     * 设置当前卡余额 以分为单位
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * 设置当前卡号
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * 获取当前卡余额
     */
    public int getBalance() {
        return this.balance;
    }

    /**
     * 设置当前卡额度
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * 设置当前单位类型
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * 计费计量方式
     */
    public String getType() {
        return type;
    }

}
