/*
 * TipsInfo for the redeposit flow that retries loading. Both show and hide call the presenter's
 * reload with the flag given at construction, so the reload happens however the tip ends.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.util.TipsInfo;

class RedepositRetryTask extends TipsInfo {
    final RedepositActivity activity;
    /**
     * Copied from the reloadVolentFlag constructor argument and passed unchanged to every reload
     * call.
     */
    final boolean reloadFlag;
    RedepositRetryTask(RedepositActivity activity, int iconType, String title,
                       String iconUrl, String titleContent, int titleTextSize, int titleTextGravity, String desc,
                       int descTextSize, int descTextGravity, String leftBtnText, String leftBtnAction, String rightBtnText,String rightBtnAction, Bundle inforDatas, int retCode,boolean reloadVolentFlag) {

        super(iconType,title,iconUrl,titleContent,titleTextSize,
                titleTextGravity,desc,descTextSize,descTextGravity,
                leftBtnText,leftBtnAction,
                rightBtnText,rightBtnAction,inforDatas,retCode);
        this.activity = activity;
        this.reloadFlag = reloadVolentFlag;
    }

    @Override
    public void show() {
        activity.mPresenter.reload(reloadFlag);
    }

    @Override
    public void hide() {
        activity.mPresenter.reload(reloadFlag);
    }

}
