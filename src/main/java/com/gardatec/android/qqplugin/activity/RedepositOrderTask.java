/*
 * TipsInfo for the redeposit flow that returns RedepositActivity to its order state when shown.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.util.TipsInfo;

class RedepositOrderTask extends TipsInfo {
    final RedepositActivity activity;
    RedepositOrderTask(RedepositActivity activity, int iconType, String title,
                       String iconUrl, String titleContent, int titleTextSize, int titleTextGravity, String desc,
                       int descTextSize, int descTextGravity, String leftBtnText,
                       String leftBtnAction, String rightBtnText,
                       String rightBtnAction, Bundle inforDatas, int retCode) {
        super(iconType,title,iconUrl,titleContent,titleTextSize,
                titleTextGravity,desc,descTextSize,descTextGravity,
                leftBtnText,leftBtnAction,
                rightBtnText,rightBtnAction,inforDatas,retCode);
        this.activity = activity;
    }

    @Override
    public void show() {
        // The query is stopped and the presenter state is reset before the views switch, so the
        // order state starts with no running query or leftover state.
        activity.mPresenter.stopQuery();
        activity.mPresenter.resetState();
        activity.gotoOrderState();
    }

}
