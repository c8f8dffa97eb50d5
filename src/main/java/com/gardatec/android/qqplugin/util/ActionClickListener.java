/*
 * Handles a click on a tips dialog's right button by reading the action string from the shared
 * TipsInfo. A "tmast" action opens that URL through UriRouter, while "close" and "onRightBtnClick"
 * only close; each handled action hides the info and dismisses the dialog.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;
import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final InfoDialog dialog;
    final TipsInfo info;

    ActionClickListener(InfoDialog dialog, TipsInfo info) {
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        String action = info.rightButtonAction;
        // A null or empty action, or any other string, leaves the dialog open.
        if (!TextUtils.isEmpty(action)) {
            if (action.startsWith("tmast")) {
                String url = action;
                UriRouter.openUrl(dialog.context, url, info.bundle, info.extras, info.flags);
                info.hide();
                dialog.dismiss();
            } else if (action.equals("close")) {
                info.hide();
                dialog.dismiss();
            } else if (action.equals("onRightBtnClick")) {
                info.hide();
                dialog.dismiss();
            }
        }
    }

}
