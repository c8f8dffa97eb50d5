/*
 * Item selection callback that opens the selected event's activity URL in the QQ web view, with
 * page parameters for module 1001 and b_c_flag set to 1.
 */
package com.gardatec.android.qqplugin.activity;

import java.util.HashMap;

import com.gardatec.android.qqplugin.control.ItemSelectListener;
import com.gardatec.android.qqplugin.entity.EventEntity;
import com.gardatec.android.qqplugin.util.CardParams;

class BusCardWebViewCallback implements ItemSelectListener {
    final BusCardActivity activity;
    BusCardWebViewCallback(BusCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(EventEntity data) {
        // A null selection is ignored, so nothing opens.
        if (data != null) {
            HashMap<String, String> clickInfo = CardParams.addPageParams(null, 1001);
            clickInfo.put("b_c_flag", "1");
            activity.gotoQQWebView(data.getActUrl(), clickInfo, null, false);
        }
    }
}
