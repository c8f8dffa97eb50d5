/*
 * For any action value, opens the stored URL through the activity's
 * gotoQQWebViewWidthCommonParams. It passes an empty parameter map, 1001 and two false flags. The
 * action number itself is ignored.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.control.ActionCallback;

import java.util.HashMap;

class WebViewCallback implements ActionCallback
{

    @Override
    public void onAction(int action) {
        HashMap<String, String> param = new HashMap<String, String>();
        activity.gotoQQWebViewWidthCommonParams(url, param, 1001, false, false);
    }

    final BusCardActivity activity;

    final String url;

    WebViewCallback( BusCardActivity activity1, String s) {
        this.activity = activity1;
        this.url = s;
    }
}
