package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;
import android.view.View;

class ButtonClickListener
        implements View.OnClickListener
{
    final InfoDialog dialog;
    final TipsInfo params;

    ButtonClickListener(InfoDialog paramInfoDialog, TipsInfo paramTipsInfo)
    {
        this.dialog = paramInfoDialog;
        this.params = paramTipsInfo;
    }

    @Override
    public void onClick(View paramView)
    {
        String str = this.params.leftButtonAction;
        if (!TextUtils.isEmpty(str))
        {
            if (str.startsWith("tmast"))
            {
                UriRouter.openUrl(this.dialog.context, str, this.params.bundle, this.params.extras, this.params.flags);
                this.params.show();
                this.dialog.dismiss();
            }
            else if (str.equals("close"))
            {
                this.params.show();
                this.dialog.dismiss();
            }
            else if (str.equals("onLeftBtnClick"))
            {
                this.params.show();
                this.dialog.dismiss();
            }
        }
    }
}
