/*
 * Adds loading and message display, a refresh, and two BalanceEntity getters for pay and bind info
 * to CommonView for card-reading pages.
 */
package com.gardatec.android.qqplugin.callback;

import com.gardatec.android.qqplugin.entity.BalanceEntity;

/**
 * <P> 读卡流程相关页面的view接口
 */
public interface ReadCardView extends CommonView {
    void showLoading();

    void showMessage(String strInfo);

    void hideLoading();

    BalanceEntity getPayInfo();

    BalanceEntity getBindInfo();

    void refresh();
}
