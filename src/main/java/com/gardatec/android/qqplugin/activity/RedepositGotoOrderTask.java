/*
 * TipsInfo for the redeposit flow whose dialog fields all go unchanged to TipsInfo. Showing it
 * displays nothing itself; it moves RedepositActivity to its order state.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.util.TipsInfo;

class RedepositGotoOrderTask extends TipsInfo {
    final RedepositActivity activity;
    RedepositGotoOrderTask(RedepositActivity activity, int iconType, String title,
                           String iconUrl, String titleContent, int titleTextSize, int titleTextGravity, String desc,
                           int descTextSize, int descTextGravity, String leftBtnText, String leftBtnAction, String rightBtnText,String rightBtnAction, Bundle inforDatas, int retCode) {

        super(iconType,title,iconUrl,titleContent,titleTextSize,
                titleTextGravity,desc,descTextSize,descTextGravity,
                leftBtnText,leftBtnAction,
                rightBtnText,rightBtnAction,inforDatas,retCode);
        this.activity = activity;
    }

    /**
     * Unlike RedepositOrderTask, this leaves the presenter's query and state as they are.
     */
    @Override
    public void show() {
        activity.gotoOrderState();
    }

}
