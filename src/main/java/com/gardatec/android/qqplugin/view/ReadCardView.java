/*
 * Contract for the card-reading screen: showing and dismissing progress, forwarding a session
 * token, reporting a read failure, and returning card and cloud balances as BalanceEntity values.
 */
package com.gardatec.android.qqplugin.view;

import com.gardatec.android.qqplugin.entity.BalanceEntity;

public interface ReadCardView extends BaseView{

    /**
     * 显示进度条
     */
    public void showProgress();

    /**
     * 发送sessiontoken
     */
    public void sendSessionToken(String sessiontoken);

    /**
     * 关闭进度条
     */
    public void dismissProgress();

    /**
     * 获取卡余额
     */
    public BalanceEntity getCardBalance();

    /**
     * 获取云余额
     */
    public BalanceEntity getCloudBalance();

    /**
     * 读卡失败提示
     */
    public void showReadCardFailed();

}
