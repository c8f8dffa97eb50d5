/*
 * TipsInfo for the bus card pay flow that holds the BusCardActivity and a host Activity. Every
 * dialog field goes unchanged to TipsInfo; the only behaviour added here is show(), which sends
 * the exit broadcast for the host activity rather than displaying anything.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gardatec.android.qqplugin.util.TipsInfo;
import com.gardatec.android.qqplugin.util.Utils;

class BusCardPayTask extends TipsInfo {
    final BusCardActivity activity;
    final Activity hostActivity;
    BusCardPayTask(BusCardActivity activity, int iconType, String title,
                       String iconUrl, String titleContent, int titleTextSize, int titleTextGravity, String desc,
                       int descTextSize, int descTextGravity, String leftBtnText, String leftBtnAction, String rightBtnText,String rightBtnAction, Bundle inforDatas, int retCode, Activity hostActivity) {

        super(iconType,title,iconUrl,titleContent,titleTextSize,
                titleTextGravity,desc,descTextSize,descTextGravity,
                leftBtnText,leftBtnAction,
                rightBtnText,rightBtnAction,inforDatas,retCode);
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    /**
     * Calling show sends the exit broadcast through Utils for hostActivity, not for the
     * BusCardActivity.
     */
    @Override
    public void show() {
        Utils.sendExitBroadcast(hostActivity);
    }

}
