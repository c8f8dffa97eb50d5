/*
 * Declares the screen callbacks shared by the payment, card-reading and card-writing views that
 * extend it; it keeps no state and fixes no order of calls.
 */
package com.gardatec.android.qqplugin.ui;

import android.support.v4.util.ArrayMap;

public interface BaseView {
    void goToPhoneRegister(String infoTip, int flag, String protocolText, String protocolUrl, String phoneStatus);

    void gotoQQWebView(String url, ArrayMap<String,String> webViewData, boolean isPost);

    void showNotSupport(int flag);

    void onNfcManagerPause();

    void onNfcManaerResume();

    void closeDialog();

    void setRechargeCountToProgressDialog(int temp);

    void addProgressCount();
}
