/*
 * Lists the hooks every page view shares: phone-registration and web-view navigation, progress and
 * dialog control, and NFC pause/resume. The more specific view interfaces inherit them.
 */
package com.gardatec.android.qqplugin.callback;

import java.util.HashMap;

/**
 * <P>View 的公共接口
 */
public interface CommonView {
    public void goToPhoneRegister(final String cardType, final int bizType, final String strUrl,
                                  final String strCardId, final String strCardTicket);

    void addProgressCount();

    void gotoQQWebView(String url, HashMap<String, String> headerMaps, String payType,
                       boolean isFullScreen);

    void closeDialog();

    void onNfcManagerPause();

    void showFeedDialog(int msgCode);

    void onNfcManaerResume();
}
