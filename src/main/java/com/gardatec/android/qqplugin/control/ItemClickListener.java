/*
 * Handles a tap on one pager page: the dialog is dismissed first, then the tapped event goes to
 * the dialog's ItemSelectListener if one was given.
 */
package com.gardatec.android.qqplugin.control;

import android.view.View;

import com.gardatec.android.qqplugin.entity.EventEntity;

class ItemClickListener implements View.OnClickListener {
    final ImagePagerDialog dialog;
    final EventEntity item;

    ItemClickListener(ImagePagerDialog dialog, EventEntity item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onSelect(item);
        }
    }
}
