package com.gardatec.android.qqplugin.util;

import android.content.DialogInterface;

class DismissListener
        implements DialogInterface.OnDismissListener
{
    final InfoDialog dialog;
    final TipsInfo params;

    DismissListener(InfoDialog paramInfoDialog, TipsInfo paramTipsInfo)
    {
        this.dialog = paramInfoDialog;
        this.params = paramTipsInfo;
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface)
    {
        this.params.dismiss();
    }
}
