/*
 * Runs on the main thread after UiHelper.postTips posts it. It shows a tip by modelId: 1 as a
 * toast, 2 or 3 as a dialog with buttons, and any other value shows nothing.
 */
package com.gardatec.android.qqplugin.util;

import android.app.Activity;

final class ShowTipsRunnable implements Runnable
{
    final Activity activity;

    final TipsInfo tips;

    ShowTipsRunnable(Activity activity, TipsInfo tips)
    {
        this.activity = activity;
        this.tips = tips;
    }

    @Override
    public void run()
    {
        // Records this activity first, so that UiHelper.dismissDialog later acts only when called
        // with this same context.
        UiHelper.appContext = activity;

        switch (tips.modelId)
        {
        case 1:
            UiHelper.showAlert(activity, tips);
            break;

        case 2:
            UiHelper.showTipsDialog(activity, tips);
            break;

        case 3:
            UiHelper.showTipsDialog(activity, tips);
            break;

        default:
            break;
        }
    }
}
