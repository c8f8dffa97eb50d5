/*
 * Callbacks shared by the init, pay, read-card and recharge screen interfaces: dialog and progress
 * control, NFC manager pause and resume, and navigation to phone registration or web pages.
 */
package com.gardatec.android.qqplugin.view;

import java.util.HashMap;

public interface BaseView {

    /**
     * 显示对话框
     */
    void showFeedDialog(int resid);

    /**
     * 关闭对话框
     */
    void closeDialog();

    /**
     * 进度条对话框增加计数
     */
    public void addProgressCount();


    /**
     * 恢复nfc管理器
     */
    void onNfcManaerResume();

    /**
     * 暂停nfc管理器
     */
    void onNfcManagerPause();

    void goToPhoneRegister(String phone_state, int req_code, String limitType, String disPlayDesc, String isOpenFinger);

    void gotoQQWebView(final String title, final HashMap<String, String> hashMap, boolean bMain);

    /**
     * Overload that adds a referer and a full-screen flag.
     */
    void gotoQQWebView(final String title, final HashMap<String, String> hashMap, final String referer, boolean bIsFullScreen);

}
