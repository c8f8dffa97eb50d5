/*
 * Holds one payable amount built from its fen value; the other fields start null, except
 * hongbaoAmount at "0" and clickable at true.
 */
package com.gardatec.android.qqplugin.entity;

public class AmountEntity {
    public String amountFen;
    public String amountYuan;

    public String hongbaoId;
    public String discountAmount;
    public String hongbaoAmount = "0";
    public boolean clickable = true;

    public AmountEntity(String amountFen) {
        this.amountFen = amountFen;
    }
}
