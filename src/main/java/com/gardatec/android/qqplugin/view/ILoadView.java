/*
 * View contract for the card recharge screen: the caller uses these methods to show success, offer
 * a retry, show restriction notices, or ask the user to hold the card near the phone for writing.
 */
package com.gardatec.android.qqplugin.view;

import com.gardatec.android.qqplugin.entity.OrderInfoEntity;

public interface ILoadView extends IBaseView {
    /**
     * 刷卡成功，进入充值成功界面。
     */
    void goToLoadSuccAty(String amount, String paySuccessTips, String alertTips);

    /**
     * 显示充值失败对话框，提示重试。
     */
    void showRetryDialog();

    /**
     * 显示只支持公交相关渠道消费的提示。
     */
    void showYellowTips(OrderInfoEntity order);

    /**
     * 不允许在此界面进行充值的提示对话框。
     */
    void showNotAllowRechargeDialog();

    /**
     * 请将卡靠近手机写卡
     */
    void showWriteCardDialog();
}
