/*
 * Click handler that opens the given URL in the QQ web view with page parameters for module 1001.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.util.CardParams;

import java.util.HashMap;

class BusCardWebClickListener implements View.OnClickListener {
    final BusCardActivity activity;
    final String url;
    BusCardWebClickListener(BusCardActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> clickInfo = CardParams.addPageParams(null, 1001);
        // The flag is 1 here, while NoticeLinkSpan sends 0 for its notice links.
        clickInfo.put("b_c_flag", "1");
        activity.gotoQQWebView(url, clickInfo, null, false);
    }
}
