/*
 * Right-button handler for a ReplaceLoadActivity dialog that reports a click with the cached
 * source H5 URL and activity id, leaving the activity open.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.dialog.DialogInfo;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.report.ReportConstant;

class ReplaceLoadReportListener
  implements DialogInfo.RightBtnClickListener
{
  final ReplaceLoadActivity activity;

  ReplaceLoadReportListener(ReplaceLoadActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onRightBtnClick()
  {
    // The values are read from the cache on every click, so a change stored between clicks shows
    // up in the next report.
    String h5Url = EncryptLruCache.getInstance(this.activity.mContext.getApplicationContext()).getString("cache_from_h5url", 0);
    String actId = EncryptLruCache.getInstance(this.activity.mContext.getApplicationContext()).getString("cache_from_actid", 0);
    // The codes 1600 and 16000003 are passed as they are; only the last code differs from the left
    // button's report.
    ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.CLICK, actId, h5Url, 1600, 16000003);
  }
}
