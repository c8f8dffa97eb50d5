/*
 * Forwards the dialog's dismiss event to dismiss() on the shared TipsInfo; setupDialog registers
 * it, so every way of closing the dialog reaches the TipsInfo.
 */
package com.gardatec.android.qqplugin.util;

import android.content.DialogInterface;

class DismissListener
        implements DialogInterface.OnDismissListener
{
    final InfoDialog dialog;
    final TipsInfo params;

    DismissListener(InfoDialog dialog, TipsInfo params)
    {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        this.params.dismiss();
    }
}
