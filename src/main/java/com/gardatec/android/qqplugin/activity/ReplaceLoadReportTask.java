/*
 * TipsInfo for ReplaceLoadActivity that turns the tip's two outcomes into click reports. Both show
 * and hide read the cached source page URL and action id from EncryptLruCache and report a click
 * with identifier 1600. show reports event 16000002 and then finishes the activity, while hide
 * reports 16000003 and leaves the activity open.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.Bundle;

import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.util.TipsInfo;

class ReplaceLoadReportTask extends TipsInfo {
    final ReplaceLoadActivity activity;
    ReplaceLoadReportTask(ReplaceLoadActivity activity, int iconType, String title,
                          String iconUrl, String titleContent, int titleTextSize, int titleTextGravity, String desc,
                          int descTextSize, int descTextGravity, String leftBtnText, String leftBtnAction, String rightBtnText,String rightBtnAction, Bundle inforDatas, int retCode) {

        super(iconType,title,iconUrl,titleContent,titleTextSize,
                titleTextGravity,desc,descTextSize,descTextGravity,
                leftBtnText,leftBtnAction,
                rightBtnText,rightBtnAction,inforDatas,retCode);
        this.activity = activity;
    }

    @Override
    public void show() {
        String h5url = EncryptLruCache.getInstance(activity.mContext.getApplicationContext()).getString("cache_from_h5url", 0);
        String actId = EncryptLruCache.getInstance(activity.mContext.getApplicationContext()).getString("cache_from_actid", 0);
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, actId, h5url, 1600, 16000002);
        // finish is called only after the report call has returned.
        activity.finish();
    }

    @Override
    public void hide() {
        String h5url = EncryptLruCache.getInstance(activity.mContext.getApplicationContext()).getString("cache_from_h5url", 0);
        String actId = EncryptLruCache.getInstance(activity.mContext.getApplicationContext()).getString("cache_from_actid", 0);
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, actId, h5url, 1600, 16000003);
    }
}
