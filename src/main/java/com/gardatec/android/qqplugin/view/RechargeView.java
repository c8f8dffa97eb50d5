/*
 * Contract for the recharge screen: starts a recharge of a given type, opens the success screen
 * with the amount, or shows retry, failure, write-card, doubt, exception and not-allowed dialogs.
 */
package com.gardatec.android.qqplugin.view;

public interface RechargeView extends BaseView{

    void showRetryDialog();

    void beginRecharge(int type);

    void goToLoadSuccAty(String recharge_amount);

    void showFailDialog(int type);

    void showWriteCardDialog();

    void showDoubtDialog(boolean bLocalFailDialog);

    void showExceptionDialog();

    void showNotAllowRechargeDialog();
}
