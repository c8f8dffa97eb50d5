/*
 * Adds callbacks for the card-writing screen's success page and its retry, refusal and write
 * dialogs.
 */
package com.gardatec.android.qqplugin.ui;

public interface WriteCardView extends BaseView {
    void goToLoadSuccAty(String tradeId, String feeAmount, String goodsName);

    void showRetryDialog();

    void showNotAllowRechargeDialog();

    void showWriteCardDialog();
}
