/*
 * Adds the card-reading screen's callbacks, where getCardInfo and getBalanceInfo each return a
 * RequestParams from the view.
 */
package com.gardatec.android.qqplugin.ui;

import com.gardatec.android.qqplugin.entity.RequestParams;

public interface ReadCardView extends BaseView {
    void showReadCardPage();

    RequestParams getCardInfo();

    RequestParams getBalanceInfo();

    void clearCardData();

    void refreshView();

    void showMessage(String errMessage);
}
