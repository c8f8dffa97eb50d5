/*
 * Handles a tap on the dialog's left button using the left-button action from the shared TipsInfo.
 * An action starting with "tmast" is opened through UriRouter before the dialog closes, while
 * "close" and "onLeftBtnClick" only close it. Any other action, or an empty one, leaves the dialog
 * open.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;
import android.view.View;

class ButtonClickListener
        implements View.OnClickListener
{
    final InfoDialog dialog;
    final TipsInfo params;

    ButtonClickListener(InfoDialog dialog, TipsInfo params)
    {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onClick(View v)
    {
        String action = this.params.leftButtonAction;
        if (!TextUtils.isEmpty(action))
        {
            // This is a prefix test only; UriRouter.openUrl then opens the URI only when its
            // parsed scheme equals "tmast".
            if (action.startsWith("tmast"))
            {
                UriRouter.openUrl(this.dialog.context, action, this.params.bundle, this.params.extras, this.params.flags);
                // Each closing branch calls show() on the TipsInfo before dismissing, so that call
                // always comes before DismissListener's dismiss().
                this.params.show();
                this.dialog.dismiss();
            }
            else if (action.equals("close"))
            {
                this.params.show();
                this.dialog.dismiss();
            }
            else if (action.equals("onLeftBtnClick"))
            {
                this.params.show();
                this.dialog.dismiss();
            }
        }
    }
}
